/*
 * Holds the board id that identifies one style, set once by the constructor.
 */
package com.dranotor.faceplay.style;

/**
 * @brief 风格定义
 *
 */

public class FacePlayStyle {

	public int board_id;
	
	public FacePlayStyle(int id) {
		board_id = id;
	}
}
