package common;

/**
 * 网络数据
 */
public class NetData {
	//游戏服务器的连接
	public static NetHander netHander;
}
