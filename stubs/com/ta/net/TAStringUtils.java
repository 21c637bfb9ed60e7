// Stand-in for ThinkAndroid's TAStringUtils (com.ta.net): the same helpers as com.ta.common.TAStringUtils.
package com.ta.net;

public class TAStringUtils extends com.ta.common.TAStringUtils {
}
