/*
 * Serializable base type for data beans, with only a no-argument constructor.
 */
package com.vellanor.common.base.bean;

import java.io.Serializable;

/**
 * 功能描述：基类bean
 */
public class BaseBean implements Serializable {



    public BaseBean(){

    }
}
