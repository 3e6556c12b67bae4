package elink.mobile.im.database;

/**
 * 回调类，封装数据
 * 
 */
public class TaggedCallback
{
    private Object payload;
    private OnResultListener callback;

    /**
     * 构造方法
     * 
     * @param payload
     *            Object 封装数据
     * @param callback
     *            OnResultListener 回调接口
     */
    public TaggedCallback(Object payload, OnResultListener callback)
    {
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * 获取回调接口.
     */
    public OnResultListener getCallback()
    {
        return this.callback;
    }

    /**
     * get 传输数据内容
     * 
     * @return Object 返回泛型数据
     */
    public Object getPayload()
    {
        return this.payload;
    }
}
