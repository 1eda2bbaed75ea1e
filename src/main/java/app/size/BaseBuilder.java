package app.size;

/** Base of the size builders; it adds nothing of its own. */
public abstract class BaseBuilder {
}
