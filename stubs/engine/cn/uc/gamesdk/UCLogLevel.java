package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's log levels, with the one SDKCall uses. */
public enum UCLogLevel {
	DEBUG
}
