/*
 * A ViewModel that loads a disease guide tree from a bundled JSON asset and exposes its root node,
 * a chosen first-level node and two search indexes as LiveData. getDataFromJsonFile must run
 * before searchIndex1And2, because the search reads the root node that the loader sets. The search
 * then publishes the first-level node whose note contains part1, along with the index of its first
 * child whose note contains part2. Every setter assigns value directly, so all of them must be
 * called on the main thread.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.galmelix.dhealth.data.bean.DiseaseGuideTreeBean
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

class WhereHurtSymTypeModel : ViewModel() {

    /*** 疾病指南树根节点 ***/
    private var _mTopicBean = MutableLiveData<DiseaseGuideTreeBean.TopicBean>()

    fun getTopicBean(): LiveData<DiseaseGuideTreeBean.TopicBean> = _mTopicBean

    fun setTopicBean(topicBean: DiseaseGuideTreeBean.TopicBean) {
        _mTopicBean.value = topicBean
    }

    /*** 疾病指南树第一层节点 ***/
    private val _mTopicBeanX = MutableLiveData<DiseaseGuideTreeBean.TopicBean>()

    fun getTopicBeanX(): LiveData<DiseaseGuideTreeBean.TopicBean> = _mTopicBeanX

    fun setTopicBeanX(topicBean: DiseaseGuideTreeBean.TopicBean?) {
        _mTopicBeanX.value = topicBean
    }

    /**
     * 搜索结果第一层索引
     */
    private val _Index1 = MutableLiveData<Int>()

    /**
     * 搜索结果第二层索引
     */
    private val _Index2 = MutableLiveData<Int>()

    fun getIndex1(): LiveData<Int> = _Index1
    fun getIndex2(): LiveData<Int> = _Index2

    fun setIndex1(value: Int) {
        _Index1.value = value
    }

    fun setIndex2(value: Int) {
        _Index2.value = value
    }

    /**
     * 按 note 查找第一层与第二层节点的索引
     */
    fun searchIndex1And2(part1 : String,part2 : String){
        // The literal "body" skips the search entirely: the first first-level node and child index
        // 0 are chosen, whatever part2 is.
        if (part1 == "body") {
            setIndex1(0)
            setTopicBeanX(getTopicBean().value?.topics?.get(0))
            setIndex2(0)
        }
        else{
            // Index1 defaults to 0 even when no note matches, and in that case TopicBeanX and
            // Index2 keep whatever values they held before.
            setIndex1(0)
            val list = getTopicBean().value?.topics
            val n : Int = list?.size ?: 0
            for (i in 0 until n ){
                val note = list?.get(i)?.note
                // Matching is by substring and the first match wins; for example, part1 "head"
                // matches a note "head and neck" at i=2, which sets Index1 to 2 and publishes that
                // node.
                if (note?.contains(part1) == true){
                    setIndex1(i)
                    setTopicBeanX(list?.get(i))
                    val list2 = list?.get(i)?.topics
                    val n2 = list2?.size ?: 0
                    for (j in 0 until n2 ){
                        // Index2 is reset to 0 on each pass, so if no child matches it ends at 0,
                        // while an empty child list leaves it unchanged.
                        setIndex2(0)
                        val note2 = list2?.get(j)?.note
                        if (note2?.contains(part2) == true){
                            setIndex2(j)
                            break
                        }
                    }
                    break
                }
            }
        }
    }
    /**
     * 从 assets 中的 json 文件解析疾病指南树
     */
    fun getDataFromJsonFile(context: Context) {
        val stringBuilder = StringBuilder()
        try {
            // 读取 json 文件内容
            val inputStreamReader = InputStreamReader(
                context.getAssets().open("DiseaseGuideTree.json"),
                "UTF-8"
            )
            val bufferedReader = BufferedReader(inputStreamReader)
            var line: String? = ""
            // readLine strips line breaks, so the lines are joined without them, which JSON
            // parsing tolerates because whitespace between tokens carries no meaning.
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            inputStreamReader.close()
            bufferedReader.close()
            val jsonStr: String = stringBuilder.toString()
            // Only the root topic is kept, and a fastjson parse failure is a runtime exception, so
            // it propagates past the catch blocks below.
            val diseaseGuideTreeBean = JSON.parseObject(jsonStr, DiseaseGuideTreeBean::class.java)
            val topic = diseaseGuideTreeBean.topic
            setTopicBean(topic)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
