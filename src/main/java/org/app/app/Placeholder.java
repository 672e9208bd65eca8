package org.app.app;

/**
 * Placeholder class. Has no functional purpose and does nothing.
 */
public class Placeholder {
}
