/*
 * Compile-time constants giving each numbered style a face box, as x and y offsets plus width and
 * height, and a default threshold. Every style repeats that five-value pattern except style 3.1,
 * which has two face boxes with a threshold each. They are static final primitives set from
 * literals, so they are inlined into the classes that use them, and changing a value means
 * recompiling those classes too.
 */
package com.dranotor.faceplay.style;

public class StyleConfig {	
	//风格1脸的设置
	public static final float style1_face_x_offset = 0.270f;
	/**
	 * This is the only negative y offset in the class; every other y offset is positive.
	 */
	public static final float style1_face_y_offset = -0.02f;
	public static final float style1_face_w = 0.4f;
	public static final float style1_face_h = 0.4f;
	/**
	 * Style 1's default threshold of 50 differs from the 90 used by every other integer threshold
	 * here.
	 */
	public static final int style1_DefaultThreshold = 50;
	
	//风格2脸的设置
	public static final float style2_face_x_offset = 0.35f;
	public static final float style2_face_y_offset = 0.035f;
	public static final float style2_face_w = 0.4f;
	public static final float style2_face_h = 0.4f;
	public static final int style2_DefaultThreshold = 90;
	
	//风格3脸的设置
	public static final float style3_face_x_offset = 0.28f;
	public static final float style3_face_y_offset = 0.18f;
	public static final float style3_face_w = 0.48f;
	public static final float style3_face_h = 0.48f;
	public static final int style3_DefaultThreshold = 90;
			
	//风格4脸的设置
	public static final float style4_face_x_offset = 0.27f;
	public static final float style4_face_y_offset = 0.07f;
	public static final float style4_face_w = 0.38f;
	public static final float style4_face_h = 0.38f;
	public static final int style4_DefaultThreshold = 90;	
	
	//风格11脸的设置
	public static final float style11_face_x_offset = 0.4f;
	public static final float style11_face_y_offset = 0.05f;
	/**
	 * A width and height of 1.0 are the largest in the class; every other style's box sizes are
	 * below 1.0.
	 */
	public static final float style11_face_w = 1.0f;
	public static final float style11_face_h = 1.0f;
	public static final int style11_DefaultThreshold = 90;	

	//风格12脸的设置
	public static final float style12_face_x_offset = 0.5f;
	/**
	 * Style 12's box is taller than it is wide, unlike the square boxes of styles 1 to 4.
	 */
	public static final float style12_face_y_offset = 0.13f;
	public static final float style12_face_w = 0.5f;
	public static final float style12_face_h = 0.6f;
	public static final int style12_DefaultThreshold = 90;	

	//风格13脸的设置
	public static final float style13_face_x_offset = 0.287f;
	public static final float style13_face_y_offset = 0.089f;
	public static final float style13_face_w = 0.55f;
	public static final float style13_face_h = 0.56f;
	/**
	 * Unlike the other thresholds, this one is declared float with value 1.0, so code reading it
	 * gets a float.
	 */
	public static final float style13_DefaultThreshold = 1.0f;	

	//风格14脸的设置
	public static final float style14_face_x_offset = 0.4f;
	public static final float style14_face_y_offset = 0.089f;
	public static final float style14_face_w = 0.65f;
	public static final float style14_face_h = 0.66f;
	public static final int style14_DefaultThreshold = 90;	

	//风格3.1脸的设置
	public static final float style31_face1_x_offset = 0.52f;
	/**
	 * Style 3.1 defines two face boxes, face1 and face2, each with its own offsets, size and
	 * default threshold below.
	 */
	public static final float style31_face1_y_offset = 0.35f;
	public static final float style31_face1_w = 0.35f;
	public static final float style31_face1_h = 0.35f;
	public static final float style31_face2_x_offset = 0.058f;
	public static final float style31_face2_y_offset = 0.046f;
	public static final float style31_face2_w = 0.47f;
	public static final float style31_face2_h = 0.47f;
	public static final int style31_DefaultThreshold1 = 90;	
	public static final int style31_DefaultThreshold2 = 90;	

	//风格3.2脸的设置
	public static final float style32_face_x_offset = 0.3f;
	public static final float style32_face_y_offset = 0.1f;
	public static final float style32_face_w = 0.55f;
	public static final float style32_face_h = 0.56f;
	public static final int style32_DefaultThreshold = 90;	

	//风格3.3脸的设置
	public static final float style33_face_x_offset = 0.2f;
	public static final float style33_face_y_offset = 0.3f;
	public static final float style33_face_w = 0.6f;
	public static final float style33_face_h = 0.7f;
	public static final int style33_DefaultThreshold = 90;	

	//风格3.4脸的设置
	public static final float style34_face_x_offset = 0.5f;
	public static final float style34_face_y_offset = 0.2f;
	public static final float style34_face_w = 0.6f;
	public static final float style34_face_h = 0.6f;
	public static final int style34_DefaultThreshold = 90;	
}
