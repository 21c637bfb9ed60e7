// Stand-in for the China Unicom one-way pay SDK's constants: the request code of the pay screen.
package com.unicom.woopenoneway.utiltools;

public class ResourceTool {
	public static final int SDK_DATA_REQ = 5001;
}
