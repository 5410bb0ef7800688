/*
 * Declares four key-state constants with no codes or methods beyond the enum defaults.
 */
package com.lorrorix.blecontroller.state;

public enum KeyState{
    KeyState_搜索中,
    KeyState_连接中,
    KeyState_正常工作中,
    KeyState_未动作,
}
