/*
 * Shows one health system's detail screen. It reads a summary list, a system code, a title and a
 * data type from the intent, and binds the same summary list to two RecyclerViews. It embeds a
 * MedicalServiceFragment, then asks the server for the media tied to the system code. The response
 * picks between a static image and a JzvdStd video, and swaps which back icon is shown. Back
 * presses go to the video player first, and onPause releases all players. initOSS copies an asset
 * into the cache directory and uploads it to object storage using temporary STS credentials
 * fetched from the server.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AbnormalSysBean;
import com.galmelix.dhealth.data.bean.ImgResponseBean;
import com.galmelix.dhealth.data.bean.MediaUrlBean;
import com.galmelix.dhealth.foodplan.MedicalServiceFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.AbnormalIndicatoraCobntentAdapter;
import com.galmelix.dhealth.mvp.view.adapter.AbnormalIndicatoraDAPTER;
import com.galmelix.dhealth.mvp.view.fragment.my.password.PasswordHelper;
import com.galmelix.dhealth.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LifeViedoActivity extends BaseMvpActivity {

    /**
     * Only one of the two back icons is visible at a time: image mode shows iv_backblack, video
     * mode shows iv_backwhite.
     */
    private ImageView iv_backblack;
    private ImageView iv_backwhite;

    private TextView tv_title;
    private ImageView iv_re_report;
    private ImageView iv_img;
    // 异常指标
    private RecyclerView recy_indicator;
    private RecyclerView recy_content;
    private RelativeLayout iv_backreturn;
    private String title;
    private List<AbnormalSysBean.SummaryListBean> systemHealthBeans;
    /**
     * Intent extra keys read in initView; the summary list must be put as a Serializable under
     * SYSTEMHEALTHBEAN for the cast there to work.
     */
    public static final String SYSTEMHEALTHBEAN = "systemHealthBean";
    public static final String SYS_CODE = "sys_code";
    public static final String TITLE_SYS = "title_sys";
    public static final String DATATYPE = "data_Type";
    private String syscode;
    private String dataType;

    /**
     * Both start as "" so the isEmpty check in initView never meets null; the media response
     * overwrites them in video mode.
     */
    private String imgUrl = "";
    private String viedoUrl = "";

    private JzvdStd videoplayer;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.life_viedo_fragment;
    }

    @Override
    protected void initView() {

        // If the caller did not supply the list, this is null and fillData hands null to both
        // adapters.
        systemHealthBeans = (List<AbnormalSysBean.SummaryListBean>) getIntent().getSerializableExtra(SYSTEMHEALTHBEAN);
        syscode = getIntent().getStringExtra(SYS_CODE);
        title = getIntent().getStringExtra(TITLE_SYS);
        dataType = getIntent().getStringExtra(DATATYPE);
         videoplayer = findViewById(R.id.videoplayer);
        iv_backblack = findViewById(R.id.iv_backblack);
        iv_backwhite = findViewById(R.id.iv_backwhite);
        iv_re_report = findViewById(R.id.iv_re_report);
        iv_img = findViewById(R.id.iv_Img);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        iv_backreturn = findViewById(R.id.rl_backreturn);
        iv_backreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressedSupport();
            }
        });
        recy_indicator = findViewById(R.id.recy_indicator);
        recy_content = findViewById(R.id.recy_content);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Puts the medical service fragment, created with argument 1, into the fl_meservice
        // container.
        ft.replace(R.id.fl_meservice, MedicalServiceFragment.newInstance(1));
        ft.commit();

        // Runs after both RecyclerViews are found, because fillData sets their layout managers and
        // adapters.
        fillData();

        initRetrofit();

        // equals is called on the literal, so a missing data type (null) just leaves the report
        // icon hidden; only exactly "0" shows it.
        if("0".equals(this.dataType))
        {
            iv_re_report.setVisibility(View.VISIBLE);
        }


        // Plays only if viedoUrl was already filled when initRetrofit returned; otherwise the
        // response handler sets up and starts the player itself.
        if (!viedoUrl.isEmpty()) {
            videoplayer.setUp(viedoUrl, "", 0);
            Glide.with(this).load(imgUrl).into(videoplayer.posterImageView);
            // Clicking the start button programmatically makes playback begin without user input.
            videoplayer.startButton.performClick();
        }

    }

    private void initRetrofit() {

        HashMap<String, Object> hashMap = new HashMap<>();
        // The request body is the JSON object {"sysCode": syscode}.
        hashMap.put("sysCode", syscode);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                new Gson().toJson(hashMap));

            HealthDataManager.getService().queryMediaUrl(body)
             .compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<MediaUrlBean>>() {
                                               @Override
                                               public void onSuccess(BasicResponse<MediaUrlBean> response) {

                                                   MediaUrlBean mediaUrlBean = response.getData();
                                                   // A type of "1" selects image mode; any other value
                                                   // is treated as video.
                                                   if(mediaUrlBean.getType().equals("1"))
                                                   {
                                                       iv_backblack.setVisibility(View.VISIBLE);
                                                       iv_backwhite.setVisibility(View.GONE);
                                                       iv_img.setVisibility(View.VISIBLE);
                                                       videoplayer.setVisibility(View.GONE);
                                                       ImageLoader2.loadImage(iv_img,mediaUrlBean.getImage());
                                                   }else
                                                   {
                                                       iv_backwhite.setVisibility(View.VISIBLE);
                                                       iv_backblack.setVisibility(View.GONE);
                                                       iv_img.setVisibility(View.GONE);
                                                       videoplayer.setVisibility(View.VISIBLE);
                                                       // The URLs are kept in fields as well as passed to
                                                       // the player, so the fields hold the media most
                                                       // recently received.
                                                       viedoUrl = mediaUrlBean.getVideo();
                                                       imgUrl = mediaUrlBean.getThumbnail();
                                                       videoplayer.setUp(viedoUrl, "", 0);
                                                       Glide.with(LifeViedoActivity.this).load(imgUrl).into(videoplayer.posterImageView);
                                                       videoplayer.startButton.performClick();
                                                   }


                                               }
                                           }
                    );

    }

    private void fillData() {
        // Both lists get the same systemHealthBeans list, each drawn by a different adapter.
        recy_indicator.setLayoutManager(new LinearLayoutManager(this));
        AbnormalIndicatoraDAPTER abnormalIndicatoraDAPTER = new AbnormalIndicatoraDAPTER();
        abnormalIndicatoraDAPTER.setNewData(systemHealthBeans);
        recy_indicator.setAdapter(abnormalIndicatoraDAPTER);

        recy_content.setLayoutManager(new LinearLayoutManager(this));
        AbnormalIndicatoraCobntentAdapter abnormalIndicatoraCobntentAdapter = new AbnormalIndicatoraCobntentAdapter();
        abnormalIndicatoraCobntentAdapter.setNewData(systemHealthBeans);
        recy_content.setAdapter(abnormalIndicatoraCobntentAdapter);

    }

    /**
     * Copies the named asset into the cache directory first, so the upload below reads a real file
     * path with the same name.
     */
    private void initOSS(String imageUrl) {
        /**
         * 将 assets 中的文件拷贝到缓存目录
         */
        copyAssetAndWrite(imageUrl);

        File datafile=new File(LifeViedoActivity.this.getCacheDir(),imageUrl);

        String from = datafile.getAbsolutePath();

        // The upload itself happens only inside this callback, once the temporary credentials have
        // arrived.
        PasswordHelper.getApiService().getStsToken("img","dhealth")
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<ImgResponseBean>>() {
           @Override
           public void onSuccess(BasicResponse<ImgResponseBean> response) {
               ImgResponseBean bean = response.getData();

               String AccessKeyId = bean.getSts().getAccessKeyId();
               String SecurityToken = bean.getSts().getSecurityToken();
               String AccessKeySecret = bean.getSts().getAccessKeySecret();
               String endpoint = bean.getSts().getEndpoint();
               String expiration = bean.getSts().getExpiration();


               // Each time the client asks for credentials, the provider builds a token from the
               // values captured from this one response.
               OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
                   @Override
                   public OSSFederationToken getFederationToken() {
                       return new OSSFederationToken(AccessKeyId,AccessKeySecret,SecurityToken,expiration);
                   }

               };


               // Allows 15 s to connect and 15 s per socket read, at most 5 requests at once, and
               // 2 retries after a failure.
               ClientConfiguration conf = new ClientConfiguration();
               conf.setConnectionTimeout(15 * 1000); // 连接超时
               conf.setSocketTimeout(15 * 1000); // socket超时
               conf.setMaxConcurrentRequest(5); // 最大并发请求数
               conf.setMaxErrorRetry(2); // 失败后最大重试次数

               OSS oss  = new OSSClient(LifeViedoActivity.this, endpoint, credetialProvider, conf);

               String fileSuffix = "";
               String FileName = "";
               String FileUrl = "";

               File uploadFile=new File(from);
               if (uploadFile.isFile()) {
                   // The suffix keeps the dot, so "report.png" gives ".png"; if the path is not a
                   // regular file, the suffix stays "".
                   fileSuffix = uploadFile.getName().substring(uploadFile.getName().lastIndexOf("."));
               }
               // The object key is the server path, a slash, the current millisecond time and the
               // suffix, e.g. path + "/" + millis + ".png".
               FileName = bean.getPath()+"/"+System.currentTimeMillis() + fileSuffix;

               // Create a PutObjectRequest object.
               PutObjectRequest put =
                       new PutObjectRequest(bean.getSts().getBucket(), FileName, from);

               // The public URL is the access URL followed by the key; it is only logged when the
               // upload succeeds.
               FileUrl = bean.getAccessUrl() + FileName;
               String addurl = FileUrl;

               // Runs asynchronously; both outcomes only write a debug log and nothing is reported
               // to the screen.
               oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                   @Override
                   public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                       // 请求成功
                       LogUtils.logDebug(addurl);
                   }

                   @Override
                   public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                       // 请求异常
                       LogUtils.logDebug("failure");
                   }
               });

           }
       });

    }


    /**
     * 将 assets 中的文件拷贝到缓存目录
     */
    private boolean copyAssetAndWrite(String fileName){
        // Returns false if the cache file cannot be created or any IOException occurs; otherwise
        // true.
        try {
            File cacheDir= this.getCacheDir();
            File saveFile=new File(cacheDir,fileName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (!saveFile.exists()){
                boolean res=saveFile.createNewFile();
                if (!res){
                    return false;
                }
            }else {
                // A cached file of 10 bytes or less is overwritten with the asset again.
                if (saveFile.length()>10){//表示已经写入一次
                    return true;
                }
            }

            InputStream is=this.getAssets().open(fileName);
            FileOutputStream fos=new FileOutputStream(saveFile);
            byte   buffer[] = new  byte [ 1024 ];
            int  byteCount =  0 ;
            // Copies in 1024-byte chunks and writes only the byteCount bytes actually read, so a
            // short final read adds no stale data.
            while ((byteCount = is.read(buffer)) != - 1 ) {
                fos.write(buffer, 0 , byteCount);
            }
            fos.flush();//刷新缓冲区
            is.close();
            fos.close();
            return true;
        } catch (IOException  e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onBackPressedSupport() {
        // Jzvd.backPress returns true when the player consumed the press, e.g. to leave
        // fullscreen; the activity then stays open.
        if (Jzvd.backPress()) {
            return;
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player whenever the screen leaves the foreground, so playback
        // does not go on in the background.
        Jzvd.releaseAllVideos();
    }

}
