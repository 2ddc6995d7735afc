package go.telvavik.gojni;

public final class R {
    private R() {}
}
