/*
 * Names preference entries; callers use name() as the key string, so renaming a constant changes
 * the stored key.
 */
package app.pref;

public enum PrefKey  {

    FIRST_TIME,
    TOKEN,
    SPLASH,

    ANDROID_UPDATE_CODE,
    VERSION_APP,

    AUTH_USER,
    NAME,

    URL,
    COOKIE,
    STATUS,

    CHECK_UPDATE,
    BADGE_CART,
    JSON_CATEGORIES,
    SEARCH_HISTORY

}
