package io.belriza;

/** Which of the user's ids the IronSource integration hands on. */
public enum UserIdSource {
    USER_ID,
    INSTALL_ID
}
