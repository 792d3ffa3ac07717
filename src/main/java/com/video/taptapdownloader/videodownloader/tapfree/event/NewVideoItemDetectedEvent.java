/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.video.taptapdownloader.videodownloader.tapfree.event;

public class NewVideoItemDetectedEvent {
}
