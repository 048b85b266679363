package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK's two feature flags handed to initSDK. */
public class FeatureSwitch {

	private final boolean first;
	private final boolean second;

	public FeatureSwitch(boolean first, boolean second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return "FeatureSwitch{" + first + ", " + second + "}";
	}
}
