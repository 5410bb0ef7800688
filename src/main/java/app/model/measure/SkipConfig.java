package app.model.measure;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSkipMode;

import java.util.ArrayList;
import java.util.List;

/*
* 跳绳配置数据
* */
public class SkipConfig implements Cloneable {
    public int averageFrequency;
    public int fastestFrequency;
    /**
     * 是否启用
     */
    public boolean enabled;
    /**
     * 总个数
     */
    public int total = 0;
    /**
     * 索引
     */
    public int index = 0;
    /**
     * 速度
     */
    public double speed;
    /**
     * 间隔
     */
    public int interval;
    /**
     * 步长
     */
    public int step;

    /**
     * 起始索引
     */
    public int startIndex;
    /**
     * 结束索引
     */
    public int endIndex;

    /**
     * 跳绳模式
     */
    public ICSkipMode SkipMode = ICSkipMode.ICSkipModeFreedom;
    /**
     * 比例
     */
    public double ratio = 0.0;
    /**
     * 分段列表
     */
    public List<Segment> segments;

    public SkipConfig() {
        new ArrayList<Segment>();
    }

    /**
     * Shallow copy. The segments list, when set, is shared with the original, so changes made
     * through one object show in the other.
     */
    @Override
    public SkipConfig clone() {
        SkipConfig result = null;

        try {
            result = (SkipConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
