/*
 * Three target environments; declaration order fixes each constant's ordinal.
 */
package app.api;

public enum Environment {
    QA,
    STAGING,
    PRODUCTION
}
