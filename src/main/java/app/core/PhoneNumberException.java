package app.core;

/**
 * Thrown when a phone number cannot be parsed.
 */
public final class PhoneNumberException extends Exception
{
	private String detail;

	/**
	 * Indicates the type of exception.
	 */
	ErrorType type;

	/**
	 * Indicates the type of error.
	 */
	public static enum ErrorType
	{
		INVALID_COUNTRY_CODE,

		NOT_A_NUMBER,

		TOO_SHORT_AFTER_IDD,

		TOO_SHORT_NSN,

		TOO_LONG
	}

	public PhoneNumberException(ErrorType type, String detail)
	{
		super(detail);
		this.detail = detail;
		this.type = type;
	}

	@Override
	public final String toString()
	{
		return "Error type: " + type + ". " + detail;
	}
}
