package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's result listener: the SDK answers a call through it. */
public interface UCCallbackListener<T> {
	void callback(int statuscode, T data);
}
