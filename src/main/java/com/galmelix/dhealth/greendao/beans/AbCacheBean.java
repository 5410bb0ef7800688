/*
 * Holds one cached record for a downloaded asset bundle, with its codes, versions, size,
 * timestamps, source URL and local file path, plus a local database id. AbDownloadUtils loads
 * these records from the DAO and matches them against server bundle entries by abCode. It then
 * checks the file at path and compares appVersion and version as integers to decide whether a
 * bundle must be downloaded again.
 */
package com.galmelix.dhealth.greendao.beans;

public class AbCacheBean {
    private Long id;//本地数据库的id
    /**
     * getAbStatus matches server entries against this code, and a server entry with no equal
     * abCode counts as not downloaded.
     */
    private String abCode;
    /**
     * getAbStatus parses this with Integer.valueOf, so a matched record with an existing file
     * needs a decimal integer string here, or the comparison throws NumberFormatException.
     */
    private String appVersion;
    private String artBundleCode;
    private String atlasCode;
    private String category;
    private String createTime;
    private String rootNodeName;
    private String size;
    private String updateTime;
    private String url;
    /**
     * Parsed the same way as appVersion, so a server version strictly greater than this one marks
     * the bundle for re-download.
     */
    private String version;
    /**
     * If no file exists at this path, getAbStatus skips the record as if the bundle had never been
     * downloaded.
     */
    private String path;

    /**
     * Takes all thirteen fields in declaration order; the no-argument constructor leaves every
     * field null.
     */
    public AbCacheBean(Long id, String abCode, String appVersion,
                     String artBundleCode, String atlasCode, String category, String createTime,
                     String rootNodeName, String size, String updateTime, String url, String version, String path) {
        this.id=id;
        this.abCode = abCode;
        this.appVersion= appVersion;
        this.artBundleCode= artBundleCode;
        this.atlasCode= atlasCode;
        this.category= category;
        this.createTime= createTime;
        this.rootNodeName= rootNodeName;
        this.size= size;
        this.updateTime= updateTime;
        this.url= url;
        this.version= version;
        this.path= path;
    }

    public AbCacheBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAbCode() {
        return abCode;
    }

    public void setAbCode(String abCode) {
        this.abCode = abCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getArtBundleCode() {
        return artBundleCode;
    }

    public void setArtBundleCode(String artBundleCode) {
        this.artBundleCode = artBundleCode;
    }

    public String getAtlasCode() {
        return atlasCode;
    }

    public void setAtlasCode(String atlasCode) {
        this.atlasCode = atlasCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRootNodeName() {
        return rootNodeName;
    }

    public void setRootNodeName(String rootNodeName) {
        this.rootNodeName = rootNodeName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
