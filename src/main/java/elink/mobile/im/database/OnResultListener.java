package elink.mobile.im.database;

/**
 * 结果回调接口<br>
 * 包含一个方法: void onResult(int action, Object data)<br>
 * 
 */
public interface OnResultListener
{
    /**
     * 回调数据接口
     * 
     * @param action
     *            在原调方法中设置的操作标识
     * @param data
     *            回调数据
     */
    void onResult(int action, Object data);
}
