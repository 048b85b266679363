package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's exception when the float button can't be created (nobody logged in). */
public class UCFloatButtonCreateException extends Exception {
}
