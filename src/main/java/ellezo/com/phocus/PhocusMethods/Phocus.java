/*
 * Declares an empty Phocus class with no fields, constructors or methods beyond the default.
 */
package ellezo.com.phocus.PhocusMethods;

public class Phocus {}
