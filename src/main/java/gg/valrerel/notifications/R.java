package gg.valrerel.notifications;

public final class R {
    private R() {
    }
}
