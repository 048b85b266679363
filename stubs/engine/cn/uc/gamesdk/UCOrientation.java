package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's screen orientations, with the one SDKCall uses. */
public enum UCOrientation {
	LANDSCAPE
}
