package d.c;

/**
 * Stand-in for the shortened name of rx.functions.Func1.
 */
public interface e<T, R> extends rx.functions.Func1<T, R> {
}
