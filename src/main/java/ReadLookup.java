import java.applet.Applet;
import java.awt.Frame;

/**
 *  The applet that looks up the code and value of a typed text in one of the lookup tables.
 *  A single match is taken quietly, otherwise ValBasedLookup lists the matches to pick from;
 *  the page then reads the results from the public fields.
 */
public class ReadLookup extends Applet
{
	private static final long serialVersionUID = 1L;

	public int special_table			= 0;
	public String special_code			= "";
	public String special_value			= "";
	public String special_flag			= "";
	public String m_csLookupStatus		= "";
	public String basepos				= "";
	public String user_id				= "";
	public String fieldname				= "";
	public String m_csLinkFile			= "";
	public String m_csSkipped			= "";

	private String m_csSearch			= "";	// the text to look up
	ValBasedLookup ValueBasedLookup		= null;

	/**
	 *  reads the applet parameters; an absent parameter reads as empty
	 */
	public void init() 
	{
		user_id 		= get_param( "user_id" );
		fieldname 		= get_param( "fieldname" );
		m_csLinkFile 	= get_param( "m_csLinkFile" );
		m_csSkipped 	= get_param( "m_csSkipped" );
		m_csSearch 		= get_param( "search" );
		if( get_param( "special_table" ).length() > 0 ) 
		{
			// A value that is not a whole number, blanks alone included, throws out of init(); an
			// absent one leaves 0.
			special_table = Integer.parseInt( get_param( "special_table" ).trim() );
		}
		basepos = getCodeBase().toString();
	}// end of init()

	private String get_param( String csName ) 
	{
		String csValue = getParameter( csName );
		return( csValue == null ? "" : csValue );
	}

	/**
	 *  looks up the search text once, showing the dialog when there is no single match
	 */
	public void start() 
	{
		// A new dialog is made on each start(), so nothing from an earlier lookup carries over.
		ValueBasedLookup = new ValBasedLookup( new Frame(), this );
		ValueBasedLookup.init();
		// Blank text takes no lookup and shows no dialog.
		if( m_csSearch.trim().length() == 0 ) 
		{
			ValueBasedLookup.SetValuesToEmpty();
		} 
		else if( ValueBasedLookup.TestIt( m_csSearch ) ) 
		{
			m_csLookupStatus = "done";
		} 
		else 
		{
			ValueBasedLookup.ShowIt( m_csSearch );
			ValueBasedLookup.set_text_string( m_csSearch );
			ValueBasedLookup.myshow();
			ValueBasedLookup.setSize( 310, 300 );
			// the dialog is modal, so this returns once it is closed
			ValueBasedLookup.setVisible( true );
		}
	}// end of start()

	/**
	 *  hides and disposes the dialog; calling it again does no harm
	 */
	void ValueBasedLookup_killme() 
	{
		// This needs start() to have run first; before that the field is null.
		ValueBasedLookup.setVisible( false );
		ValueBasedLookup.dispose();
	}

	void show_message( String csMessage ) 
	{
		getAppletContext().showStatus( csMessage );
	}

	/**
	 *  pads the text with blanks to the given length
	 */
	String pad_string( String csText, int nLength ) 
	{
		// Longer text is given back unchanged; "ab" padded to 4 gives "ab  ".
		while( csText.length() < nLength ) 
		{
			csText += " ";
		}
		return( csText );
	}
}// end of ReadLookup
