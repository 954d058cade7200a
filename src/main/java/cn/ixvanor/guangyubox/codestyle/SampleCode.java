/*
 * Holds three distinct message codes 0 to 2, an action string, five Object fields and three
 * methods with empty bodies; nothing in the class reads the fields or gives the methods behavior.
 */
package cn.ixvanor.guangyubox.codestyle;

/**
 * 说明：命名规范示例
 */

public class SampleCode {

    private static final int MSG_AUTH_NONE = 0;
    private static final int MSG_AUTH_SUCCESS = 1;
    private static final int MSG_AUTH_FAILED = 2;
    public static final String ACTION_MAIN = "android.intent.action.MAIN";
    private Object mOwner;
    private Object mListener;
    private Object mHolder;
    private Object mTag;


    protected Object mObject0;



    public void doSomething(int count, float scale ,String text) {

    }

    protected void doSomething() {

    }

    private void doSomethingInternal(int count, float scale) {

    }
}
