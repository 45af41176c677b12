package unnamed;

/**
 * Funkcja iterująca.
 */
public interface Processor {
	/**
	 * Przetwarza wartość i ew. w jej zastępstwie zwraca nową wartość.
	 */
	Object transform(Object elem);

	/**
	 * Łączy dwie obrobione wartości.
	 */
	Object combine(Object a, Object b);

	/**
	 * Czy ta wartość nadaje się do obróbki?
	 */
	boolean accepts(Object elem);

	/**
	 * Kasuje dane obrobione.
	 */
	void reset();
}
