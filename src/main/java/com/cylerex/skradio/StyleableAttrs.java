package com.cylerex.skradio;

// Attribute resource id arrays used for styled attribute lookups
public final class StyleableAttrs {

	/**
	 * Keep each array in ascending order, as styled attribute lookups expect.
	 */
	public static final int[] settingBasic =
			{2130969429, 2130969430, 2130969436, 2130969437};

	public static final int[] settingWithSwitchView =
			{2130969431, 2130969432, 2130969433, 2130969434, 2130969435};

}
