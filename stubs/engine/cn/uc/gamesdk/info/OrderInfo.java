package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK's order handed back with a paid result; SDKCall reads none of it. */
public class OrderInfo {
}
