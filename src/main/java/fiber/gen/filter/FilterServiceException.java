package fiber.gen.filter;

/**
 * General RuntimeException that is thrown by the FilterService
 * query generator.
 */
public class FilterServiceException extends RuntimeException {

	/**
	 * A fixed value keeps serialized instances compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = -3153943282114943097L;

	/**
	 * @param message the detail message
	 */
	public FilterServiceException(String message) {
		super(message);
	}

}
