package com.melreto.stipend.stuaskpic;

/**
 * A picture entry of an ImageBucket; nothing in the app reads its members.
 */
public class ImageItem {
}
