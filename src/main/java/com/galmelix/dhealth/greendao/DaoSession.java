/*
 * Builds one DAO of each of the three kinds for a session. Each DAO gets its own copy of the
 * shared configuration, so its identity cache belongs to this session alone. The constructor
 * clones each config from the map passed in by DaoMaster, gives it the requested identity scope,
 * creates the DAO and registers it under its entity class. clearAllCaches empties those
 * per-session scopes.
 */
package com.galmelix.dhealth.greendao;

import com.galmelix.dhealth.greendao.beans.AbCacheBean;
import com.galmelix.dhealth.greendao.beans.DeviceBean;
import com.galmelix.dhealth.greendao.beans.NounCacheBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones; their identity scopes are what clearAllCaches empties.
     */
    private final DaoConfig deviceOrmonBeanDaoConfig;
    private final DaoConfig encylopeABeanDaoConfig;
    private final DaoConfig nounBeanDaoConfig;

    private final DeviceOrmonBeanDao deviceOrmonBeanDao;
    private final EncylopeABeanDao encylopeABeanDao;
    private final NounBeanDao nounBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned before initIdentityScope so the scope lives in this session's copy, not in the
        // map shared by all sessions. A class missing from the map makes get return null and this
        // line throw.
        deviceOrmonBeanDaoConfig = daoConfigMap.get(DeviceOrmonBeanDao.class).clone();
        deviceOrmonBeanDaoConfig.initIdentityScope(type);

        encylopeABeanDaoConfig = daoConfigMap.get(EncylopeABeanDao.class).clone();
        encylopeABeanDaoConfig.initIdentityScope(type);

        nounBeanDaoConfig = daoConfigMap.get(NounBeanDao.class).clone();
        nounBeanDaoConfig.initIdentityScope(type);

        deviceOrmonBeanDao = new DeviceOrmonBeanDao(deviceOrmonBeanDaoConfig, this);
        encylopeABeanDao = new EncylopeABeanDao(encylopeABeanDaoConfig, this);
        nounBeanDao = new NounBeanDao(nounBeanDaoConfig, this);

        // Registering by entity class lets the base session route generic calls, such as insert
        // with a DeviceBean, to the matching DAO.
        registerDao(DeviceBean.class, deviceOrmonBeanDao);
        registerDao(AbCacheBean.class, encylopeABeanDao);
        registerDao(NounCacheBean.class, nounBeanDao);
    }
    
    /**
     * Empties only the in-memory identity caches; rows in the database are untouched, and later
     * loads read fresh objects.
     */
    public void clearAllCaches() {
        deviceOrmonBeanDaoConfig.clearIdentityScope();
        encylopeABeanDaoConfig.clearIdentityScope();
        nounBeanDaoConfig.clearIdentityScope();
    }

    public EncylopeABeanDao getEncylopeABeanDao() {
        return encylopeABeanDao;
    }

    public NounBeanDao getNounBeanDao() {
        return nounBeanDao;
    }

}
