/*
 * Exercises masking page scale flags with 7, which keeps only the low three bits.
 */
package com.Zenvora.Test;

import android.test.AndroidTestCase;

public class UtilTest extends AndroidTestCase{

	public UtilTest(){
	}
	
	public void testSTask(){
		int Page_Scale_Mask = 7;
		int Page_Scale_Fit_Width = 1;
		int Page_Scale_Fit_Height = 2;
		int Page_Scale_Fit_Page = 3;
		int fitWidthScale = Page_Scale_Mask & Page_Scale_Fit_Width;
		int fitHeightScale = Page_Scale_Mask & Page_Scale_Fit_Height;
		int fitPageScale = Page_Scale_Mask & Page_Scale_Fit_Page;
		
		int flag = 0x00f0;
		// 0x00f0 & 7 is 0, since none of the low bits are set; 0x000f & 7 below gives 7.
		int highFlagScale = flag & Page_Scale_Mask;
		flag = 0x000f;
		int lowFlagScale = flag & Page_Scale_Mask;
		flag = 0x000f;
		int lowFlagScale2 = flag & Page_Scale_Mask;
		
	}
}
