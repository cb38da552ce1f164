package com.dranotor.faceplay.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The captions of the finish screen.
 */
public class TextShow {

	private static final String[] CAPTIONS = {
			"今天的我，比昨天更好看一点。",
			"换个样子，换种心情。",
			"这张脸，我承包了！",
			"认真起来，连自己都害怕。",
			"生活不止眼前，还有这张画。",
			"你笑起来真像一幅画。",
			"我们俩，就是最好的风景。",
			"把今天画下来，留给明天看。" };

	private static List<String> texts = new ArrayList<String>();
	private static Random random = new Random();

	/**
	 * Loads the captions once; later calls keep the loaded list.
	 */
	public static void loadText() {
		if (texts.isEmpty()) {
			for (String caption : CAPTIONS) {
				texts.add(caption);
			}
		}
	}

	public static String getOneRandomText() {
		return texts.get(random.nextInt(texts.size()));
	}
}
