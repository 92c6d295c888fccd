import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 *  The HTTP GET calls of the lookup dialog
 */
class urlCall
{
	/**
	 *  gets the page; a call that fails gives one line "Error: " and the reason
	 *
	 *@param  frame	the frame of the caller
	 *@param  page	the address of the page
	 *@return   		the lines of the answer
	 */
	static InputStream doCall( Frame frame, String page ) 
	{
		try 
		{
			return new URL( page ).openStream();
		} catch( IOException e ) 
		{
			// A failure becomes the answer itself, so the caller reads an "Error: " line and never
			// sees the exception.
			return new ByteArrayInputStream( ( "Error: " + e + "\n" ).getBytes() );
		}
	}
}// end of urlCall
