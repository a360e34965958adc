/*
 * Declares an empty public utility class with no members.
 */
package ellezo.com.phocus.MaskFeatures;

public class MaskUtils {
}
