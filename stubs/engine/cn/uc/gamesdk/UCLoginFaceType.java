package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's login screen kinds, with the one SDKCall uses. */
public enum UCLoginFaceType {
	USE_WIDGET
}
