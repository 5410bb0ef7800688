/*
 * Lets the user edit their height and save it to the server. initView pre-fills the input from the
 * "height" intent extra and wires the toolbar back navigation and the save button. The save button
 * accepts only trimmed text that parses as an integer from 101 to 239, and only then calls
 * addHeight. addHeight posts a one-item attribute batch with a timestamp. On success it updates
 * the locally cached user, shows a toast, posts a "refreshHeight" event and closes the screen.
 */
package com.galmelix.dhealth.v4.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.data.bean.AttributeValueListBean
import com.galmelix.dhealth.mvp.view.fragment.my.StatusBarColorUtils
import com.galmelix.dhealth.network.api.HealthDataManager
import com.google.gson.Gson
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.ToastUtils
import com.vellanor.common.utils.UserManager
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class ModifyHeightActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_modify_height
    }

    override fun initView() {
        StatusBarColorUtils.setStatusBarColor2(resources.getColor(R.color.bg_white),this)
        // Intent extra holding the current height, used to pre-fill the input field.
        val name = intent.getStringExtra("height")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val textView = findViewById<TextView>(R.id.tv_title)
        textView.text = "修改身高"
        setSupportActionBar(toolbar)
        findViewById<EditText>(ViewIds.edt_name).setText(name)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
               finish()
            }
        })
        findViewById<TextView>(ViewIds.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Empty input gets the same toast as non-numeric input.
                if (!TextUtils.isEmpty(findViewById<EditText>(ViewIds.edt_name).text.toString())) {
                    // Trims spaces and control characters from both ends, so " 175 " becomes
                    // "175".
                    val height = findViewById<EditText>(ViewIds.edt_name).text.toString().trim { it <= ' ' }
                    // Text that is not a whole number, such as "175.5" or "abc", shows the toast
                    // and returns from onClick.
                    var he:Int = height.toIntOrNull() ?: run {
                        ToastUtils.showToast("请输入合理身高")
                        return
                    }
                    // Only 101 to 239 inclusive is sent; 100 or 240 is dropped with no message.
                    // The trimmed string is sent rather than the parsed Int, so "0175" parses to
                    // 175, passes the check and is sent as "0175".
                    if (he in 101..239){
                        addHeight(height)
                    }

                } else {
                    ToastUtils.showToast("请输入合理身高")
                }
            }
        })
    }

    fun addHeight(height: String) {
        val userModules: MutableList<AttributeValueListBean> = ArrayList<AttributeValueListBean>()
        val date = Date(System.currentTimeMillis())
        // Input time uses the device's default locale and time zone in the pattern yyyy-MM-dd
        // HH:mm:ss.
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentTime = dateFormat.format(date)
        val attributeValueListBean = AttributeValueListBean()
        attributeValueListBean.setAttributeCode("height")
        attributeValueListBean.setValue(height)
        attributeValueListBean.setInputTime(currentTime)
        userModules.add(attributeValueListBean)
        val hashMap: MutableMap<String, Any> = HashMap()
        // The JSON body is a map whose key attributeValueList holds a single-element list
        // containing the height attribute.
        hashMap["attributeValueList"] = userModules
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(hashMap))
        HealthDataManager.getService()
            .addAttributeValuesBatch(body)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe(
                object :
                    DefaultObserver<BasicResponse<*>>() {
                    public override fun onSuccess(response: BasicResponse<*>) {
                        // The cached user is changed only in onSuccess, after the server call
                        // completes.
                        val user = UserManager.getUser()
                        user.height = height
                        UserManager.saveUser(user)
                        ToastUtils.showToast(R.string.commit_sucess)
                        // The event carries the field text read again at this point, not the
                        // trimmed value sent to the server; " 175 " is posted as " 175 " while
                        // "175" is saved.
                        EventBusUtils.post(Event<Any?>("refreshHeight", findViewById<EditText>(ViewIds.edt_name).text.toString()))
                        finish()
                    }
                })

    }
}
