package d.c;

/**
 * Stand-in for the shortened name of rx.functions.Action1.
 */
public interface b_2<T> extends rx.functions.Action1<T> {
}
