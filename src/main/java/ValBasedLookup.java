import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ValBasedLookup extends Dialog implements MouseListener, KeyListener
{
	private static final long serialVersionUID = 5967527184972020138L;

	ReadLookup outerparent = null;
	private Frame frame 	= new Frame();
	private String m_csLogin 	= "";
	private String m_csFile 	= "";
	private String m_csSearch 	= "";
	private String m_csCol 		= "";
	private int m_nSelectedRow;
	private int m_nRow;

	private List m_listValue = new List( 20, false );
	private List m_listCode	 = new List( 20, false );
	private List m_listTrueVals = new List( 20, false );

	private TextField m_textSearch = new TextField("");

	private Label		m_labelSearch		= new Label("Search String:");
	private Label		m_labelMessage		= new Label("");

	private CheckboxGroup m_group		= new CheckboxGroup();
	private Checkbox	m_checkQuid		= new Checkbox("Accept 80/20 quid");	// accounts table only
	private Checkbox	m_checkCode		= new Checkbox("Code", m_group, false);
	private Checkbox	m_checkValue		= new Checkbox("Value", m_group, true);
	private Checkbox	m_checkAccount		= new Checkbox("Account Number", m_group, false);	// accounts and solicitations only

	Button OK		= new Button("OK");
	Button Cancel	= new Button("Cancel");
	Button Retry	= new Button("Retry");

	private String val_colname 		= null;
	private String code_colname 	= null;
	private boolean clearing_box	= false;
	private boolean m_bClicked 		= false;		// set once the dialog has been accepted automatically

	//  Vars for the attribute group selection
	private Choice		m_listGroup;
	private List m_listGroupCodes	 = new List( 20, false );

	//  set once the attribute groups have been loaded
	private boolean bTableGroupsLoaded		= false;

	/**
	 *  constructor for the obj
	 *
	 *@param  parent	the owning frame
	 *@param  oparent	the lookup that receives the selected values
	 */
	ValBasedLookup(Frame parent, ReadLookup oparent) 
	{
		super( parent, "Select Attribute Type", true );
		outerparent = oparent;

	}

	/**
	 *  initialize the object
	 */
	public void init() 
	{
		setLayout( null );
		setLocation(400, 250);
		OK.addMouseListener( this );
		Cancel.addMouseListener( this );
		Retry.addMouseListener( this );
		m_textSearch.addKeyListener( this );
		Cancel.addKeyListener( this );
	}// end of init()

	/**
	 *  converts a rgb string to a Color
	 *
	 *@param  sString	The six digit rgb value as a string
	 *@return    			the Color object
	 */
	public Color stringToColor( String sString ) 
	{
		int nRed,nGreen,nBlue;

		try {
			// This expects at least six hex digits, so "FF8000" gives (255,128,0); bad digits give
			// white, while a shorter string throws instead.
			nRed	= Integer.parseInt( sString.substring( 0,2 ),16 );
			nGreen	= Integer.parseInt( sString.substring( 2,4 ),16 );
			nBlue	= Integer.parseInt( sString.substring( 4,6 ),16 );
		} catch( NumberFormatException e ) {
			return Color.WHITE;
		}

		return new Color( nRed,nGreen,nBlue );
	}//end of stringToColor( String sString )

	private void addObject( Component obj, int left, int top, int width, int height ) 
	{
		add( obj );
		obj.setBounds( left,top,width,height );
	}// end of addObject

	/**
	 *  shows the object in a state
	 */
	public void myshow() 
	{
		setLayout( null );
		addObject( m_labelSearch, 4, 29, 300, 16 );
		addObject( m_textSearch, 4, 47, 300, 20 );
		addObject( m_listValue, 4, 70, 300, 130 );
		m_checkValue.setState( true );
		// The batch table (5) has no code/value choice, so the code box is set directly and the
		// buttons are not shown.
		if( outerparent.special_table != 5 ) 
		{
			addObject( m_checkCode, 4, 200, 75, 15 );
			addObject( m_checkValue, 92, 200, 70, 15 );
		} else 
		{
			m_checkCode.setState( true );
		}
		if( outerparent.special_table == 3 || outerparent.special_table == 4 ) 
			{
			addObject( m_checkAccount, 162, 200, 105, 15 );
		}
		addObject( m_labelMessage, 4, 238, 300, 20 );
		addObject( OK, 50, 264, 70, 20 );
		addObject( Retry, 130, 264, 70, 20 );
		addObject( Cancel, 210, 264, 70, 20 );
		m_labelMessage.setAlignment( Label.CENTER );
		clearing_box = false;
		if (outerparent.special_table == 1) 
		{
			// fill the choice for table groups
			getTableValues();
			addObject( m_listGroup, 150, 218, 130, 20 );
			m_listGroup.select( 0 );
			m_listGroup.setVisible( true );

		}
		if( outerparent.special_table == 3 ) 
		{
			addObject( m_checkQuid, 6, 220, 300, 20 );
		}

		setSearchString( m_textSearch.getText() );

		m_listValue.requestFocus();

	}// end of myshow()

	/**
	 * sets the search textfield text
	 *
	 *@param  csText	the text for the textfield
	 */
	public void set_text_string( String csText ) 
	{
		m_textSearch.setText( csText );
	}//end of set_text_string

	/**
	 * clears the dialog and repaints it
	 *
	 *@param  g	the graphics object of the page
	 */
	public void update(Graphics g) 
	{
		super.update( g );
		paint( g );
	}//end of update

	/**
	 * paint needed for the drawing of strings in the dialog
	 *
	 *@param  g	the graphics object of the page
	 */
	public void paint(Graphics g) 
	{
		if( outerparent.special_table == 1 ) 
		{
			g.drawString( "Search in Attribute Group:", 5, 232 );
		}
	}//end of paint

	/**
	 * standard cancel all function
	 *@return true on Success, False otherwise
	 */
	private boolean CancelClicked()
	{

			outerparent.m_csLookupStatus = "cancel";
		return true;

	}// end of CancelClicked

	/**
	 * preforms the functionality of the OK button
	 *@return true on Success, False otherwise
	 */
	private boolean OkClicked( boolean bRequested ) 
	{
		String listItem = "";

		if( bRequested ) 
		{
			// m_bClicked makes the automatic OK from docall happen once per dialog; later searches
			// with a single match then leave the dialog open.
			if( m_bClicked ) 
			{ 
				// an automatic OK is only performed once
				return true;
			}
			m_bClicked = true;
		}

		// No selection in the list, or a reset m_nSelectedRow of -1, leaves the parent untouched
		// and the dialog open.
		if( m_listValue.getSelectedIndex() == -1 )			
			return true;

		if( m_nSelectedRow == -1 ) 
		{
			return true;
		}

		// m_listCode and m_listTrueVals are filled in step with m_listValue by docall, so the same
		// row index finds the matching code and true value.
		listItem = m_listCode.getItem( m_nSelectedRow );
		// Both the code and the true value are cut at their first '<', so "A12<N" gives "A12";
		// text with no '<' is kept whole.
		int nIndex = listItem.indexOf( "<" );
		if( nIndex == -1 ) 
		{
			nIndex = listItem.length();
		}

		outerparent.special_code = listItem.substring( 0, nIndex );
		//  Note the true value is what we want to actually set
		//  the variable to, the one in the box has the code and value.
		listItem = m_listTrueVals.getItem( m_nSelectedRow );
		nIndex = listItem.indexOf( "<" );
		if( nIndex == -1 ) 
		{
			nIndex = listItem.length();
		}
		// the value is deliberately not trimmed
		outerparent.special_value = listItem.substring( 0, nIndex );
		// if the table is DB account value, set the flag.
	
			if( outerparent.special_table == 3 ) 
			{
				String csAccountFlag = "";
				// The last two characters of the stored code are the account flag. When the box is
				// enabled and the flag is not "<N", the result is "<A" if the box is ticked and
				// "<D" if it is not; every other case gives "<N".
				if( m_listCode.getItem( m_nSelectedRow ).length() > 2 ) 
				{
					csAccountFlag = m_listCode.getItem( m_nSelectedRow ).substring( m_listCode.getItem( m_nSelectedRow ).length() - 2 );
				}
				outerparent.special_flag = "<";
				if( m_checkQuid.isEnabled() && ( csAccountFlag.compareTo( "<N" ) != 0 ) ) 
				{
					if( m_checkQuid.getState() ) 
					{
						outerparent.special_flag += 'A';
					} 
					else 
					{
						outerparent.special_flag += 'D';
					}
				} 
				else 
				{
					outerparent.special_flag += 'N';
				}

			}//end if this is the table of db accounts
		
		outerparent.m_csLookupStatus = "done";
		remove_components();
		outerparent.ValueBasedLookup_killme();
		return true;
	}// end of  OkClicked

	/**
	 * Resets all of the values
	 *
	 */
	public void SetValuesToEmpty() 
	{
		outerparent.special_code = "";
		outerparent.special_value = "";
		// Only the accounts table carries a flag, so only it is reset to "<N".
		if( outerparent.special_table == 3 )
			outerparent.special_flag = "<N";

			outerparent.m_csLookupStatus = "done";
	}// end of SetValuesToEmpty

	/**
	 * Preforms the retry search functionality
	 *
	 */
	private void RetrySearch() 
	{
		String csText = m_textSearch.getText();
		if( csText.length() > 0 ) 
		{
			if( m_checkValue.getState() ) 
			{
				m_csSearch = m_textSearch.getText();
				m_csCol = val_colname + '}';
			} 
			else 
			{
				if( m_checkCode.getState() ) 
				{
					m_csSearch = m_textSearch.getText();
					m_csCol = code_colname + '}';
				} 
				else 
				{
					if( m_checkAccount.getState() ) 
					{
						m_csSearch = csText;
						if( outerparent.special_table == 3 ) 
						{
							m_csCol = "chart_acct}";
						} 
						else 
						{
							m_csCol = "sol_accnt}";
						}

					}
				}
			}
			m_nSelectedRow = -1;
			docall( 0 );
			m_listValue.setVisible( true );
		}

	}// end of  retrysearch

	/** 
	 * if an event take place that is not one of the events that the normal buttons or checkboxes look for
	 * then this is the function that catches it
	 *
	 *@param  evt the event that caused this function
	 */
	public boolean handleEvent(Event evt) 
	{
		if( evt.id == Event.LIST_SELECT && evt.target == m_listValue ) 
		{
			if( !clearing_box ) 
			{
				// clearing_box hides the selection events that removeAll fires while the lists are
				// being refilled.
				m_nSelectedRow = m_listValue.getSelectedIndex();
				m_textSearch.setText( m_listValue.getItem( m_nSelectedRow ) );
				//if this is the Accounts table and the code ends in 'Y',
				//	then turn on the 80/20 option
				if( outerparent.special_table == 3
						&& m_listCode.getItem( m_nSelectedRow ).length() > 0
						&& m_listCode.getItem( m_nSelectedRow ).charAt( m_listCode.getItem( m_nSelectedRow ).length() - 1 ) == 'Y' ) 
				{
					m_checkQuid.setState( true );
					m_checkQuid.setEnabled( true );
				} 
				else 
				{ 
					m_checkQuid.setState( false );
					m_checkQuid.setEnabled( false );
				}
			}
		} 
		else if( evt.id == Event.WINDOW_DESTROY ) 
		{
			remove_components();
			// the windows close box was opened
			outerparent.ValueBasedLookup_killme();
			return true;
		} 
		else if( evt.target instanceof Choice ) 
		{
			if( evt.id == Event.KEY_PRESS && evt.key != Event.TAB ) 
			{
				// Any key except Tab in the group chooser reruns the search as if Retry had been
				// pressed, then hands the target and focus back to the chooser.
				evt.target = Retry;
				action( evt, "Retry" );
				evt.target = m_listGroup;
				m_listGroup.requestFocus();
			}
		} 
		else if( evt.id == Event.KEY_PRESS ) 
		{ 
			// User pressed return
			if( evt.key == Event.ENTER ) 
			{
				if( evt.target == m_listValue ) 
				{
					OkClicked( false );
				} 
				else if( evt.target == m_textSearch ) 
				{
					RetrySearch();
				} 
				else if( evt.target instanceof Button ) 
				{
					if( evt.target == OK ) 
					{
						action( evt, "OK" );
					} 
					else if( evt.target == Retry ) 
					{
						action( evt, "Retry" );
					} 
					else 
					{
						action( evt, "Cancel" );
					}
				}
			} 
			else if( evt.key == Event.ESCAPE ) 
			{ 
				CancelClicked();
				remove_components();
				clearing_box = true;
				m_listValue.removeAll(); 
				outerparent.ValueBasedLookup_killme();

			}
		}
		return super.handleEvent( evt );
	}// end of  handleEvent

	/**
	 * Preforms the functionality of the buttons and checkboxes in the dialog
	 *
	 *@param  evt the event that caused this function
	 *@param  what the button that was hit
	 *@return   true on Success, False otherwise
	 */
	public boolean action(Event evt, Object what) 
	{
		if( evt.target instanceof Button ) 
		{
			if( what.equals( "Cancel" ) ) 
			{
				CancelClicked();
				remove_components();
				clearing_box = true;
				m_listValue.removeAll(); 
				outerparent.ValueBasedLookup_killme();
				return false;	
			} 
			else if( what.equals( "OK" ) ) 
			{
				OkClicked( false );
			} 
			else if( what.equals( "Retry" ) ) 
			{
				RetrySearch();
			}
		} 
		else if( evt.target instanceof Checkbox ) 
		{
			if( evt.target == m_checkCode || evt.target == m_checkValue || evt.target == m_checkAccount ) 
			{
				// switching the search column clears the current results
				m_listValue.removeAll();
				m_listCode.removeAll();
				m_listTrueVals.removeAll();
				m_labelMessage.setText( "Enter new Search text and press Retry." );
				m_textSearch.selectAll();
				m_textSearch.requestFocus();
			}
		} 
		else if( evt.target != m_listValue && m_nSelectedRow == m_listValue.getSelectedIndex() ) 
		{
			if( evt.target instanceof Choice ) 
			{
				RetrySearch();
			} 
		}
		else 
		{
			m_textSearch.setText( m_listValue.getSelectedItem().toString() );
			m_nSelectedRow = m_listValue.getSelectedIndex();
		}

		return true;
	}// end of action

	public boolean setSearchString( String csSearchString )
	{
		// Resetting the selection to -1 stops an earlier row index from being used against the
		// refilled lists.
		m_nSelectedRow = -1;
		m_csLogin = outerparent.user_id;
		m_csSearch = csSearchString;
		m_textSearch.setText( csSearchString );
		m_csCol		= val_colname+"}";
		docall( 0 );
		return true;
	}


	/**
	 *  Looks for a single match of the search string, trying exact and prefix matches
	 *	on the code, value and account columns in turn.
	 *
	 *@param  csSearchString the search string that the user entered
	 *@return    true if one of the searches found exactly one match
	 */
	public boolean TestIt(String csSearchString) 
	{

		m_csLogin 	= outerparent.user_id;
		val_colname = "table_val";
		code_colname = "table_code";

		// Each special_table number picks the table id sent to the server, the dialog title and
		// the column names used in m_csCol. Only the second assignment to m_csFile takes effect.
		if ( outerparent.special_table == 1)		// Attribute Types
		{	
			m_csFile = "attribute_types";
			m_csFile = "97";
			setTitle("Select Attribute Type");
		} 
		else if ( outerparent.special_table == 2)	// Institution
		{	
			m_csFile = "institutions";
			m_csFile = "96";
			setTitle("Select Institution");
		} 
		else if ( outerparent.special_table == 3)	// DB Account
		{	
			m_csFile = "chart_of_accounts";
			m_csFile = "98";
			setTitle("Select Account");
			val_colname = "chart_val";
			code_colname = "chart_code";
		} 
		else if ( outerparent.special_table == 4)	// Solicitaions
		{	
			m_csFile = "solicitations";
			m_csFile = "99";
			setTitle("Select Solicitation");
			val_colname = "sol_val";
			code_colname = "sol_code";
		} 
		else if ( outerparent.special_table == 5)	//  Gift OR Mem Batches
		{	
			if( outerparent.fieldname.equals("giftbatch") )
			{
				m_csFile = "gift_batch_number";
				m_csFile = "95";
			}
			else
			{
				m_csFile = "dues_batch_number";
				m_csFile = "94";
			}
			
			setTitle("Select Batch Number");
			val_colname = "table_val";
			// Batch rows carry only a value, so the code and value searches both use the value
			// column.
			code_colname = "table_val";
		} 
		else if ( outerparent.special_table == 6)	//  Circle Definition
		{	
			m_csFile = "circle_definition";
			m_csFile = "93";
			setTitle("Select Circle Definition");
			val_colname = "cir_val";
			code_colname = "cir_code";
		} 
		else if ( outerparent.special_table == 7)	//  Default Division value
		{	
			m_csFile = "campaign_division";
			m_csFile = "92";
			setTitle("Select Default Division");
			val_colname = "table_val";
			code_colname = "table_code";
		} 

		m_csSearch	= csSearchString;
		// The searches run from strictest to loosest: exact code, code prefix, exact value, exact
		// account for tables 3 and 4, then value prefix. The first one that yields exactly one row
		// wins, so changing the order changes which row is picked.
		m_csCol		= code_colname+"=";
		if( docall( 1 ) ) 
		{//if exact matched code, then make it be that "exact" value, get the other parsed
			return true;
		}		
		m_csCol		= code_colname+"}";
		if( docall( 1 ) ) 
		{//if first match starts w/code, make it be that, get all other parsed
			return true;
	}		
		m_csCol		= val_colname+"=";	
		if( docall( 1 ) ) 
		{//if exact matched value, then make it be that "exact" value, get the other parsed
			return true;
		}		
		if ( outerparent.special_table == 3)	// DB Account
		{
			m_csCol		= "chart_acct=";	
			if( docall( 1 ) ) 
			{//if exact matched account_code, then make it be that "exact" value, get the other parsed
				return true;
			}		
		}
		if ( outerparent.special_table == 4)	// Solicitaions
		{
			m_csCol		= "sol_accnt=";	
			if( docall( 1 ) ) 
			{//if exact matched solicitation code, then make it be that "exact" value, get the other parsed
				return true;
			}		
		}
		m_csCol = val_colname+"}";	
		if( docall( 1 ) ) 
		{//if first match starts w/value, make it be that, get all other parsed
			return true;
		}

		return( false );
	}

	/**
	 * This sets up the table the same way as TestIt, then fills the list with a value-prefix
	 * search for the user to pick from. It always returns true.
	 */
	public boolean ShowIt(String csSearchString) 
	{

		m_csLogin 	= outerparent.user_id;
		val_colname = "table_val";
		code_colname = "table_code";

		if ( outerparent.special_table == 1)		// Attribute Types
		{	
			m_csFile = "attribute_types";
			m_csFile = "97";
			setTitle("Select Attribute Type");
		} 
		else if ( outerparent.special_table == 2)	// Institution
		{	
			m_csFile = "institutions";
			m_csFile = "96";
			setTitle("Select Institution");
		} 
		else if ( outerparent.special_table == 3)	// DB Account
		{	
			m_csFile = "chart_of_accounts";
			m_csFile = "98";
			setTitle("Select Account");
			val_colname = "chart_val";
			code_colname = "chart_code";
		} 
		else if ( outerparent.special_table == 4)	// Solicitaions
		{	
			m_csFile = "solicitations";
			m_csFile = "99";
			setTitle("Select Solicitation");
			val_colname = "sol_val";
			code_colname = "sol_code";
		} 
		else if ( outerparent.special_table == 5)	//  Gift OR Mem Batches
		{	
			if( outerparent.fieldname.equals("giftbatch") )
			{
				m_csFile = "gift_batch_number";
				m_csFile = "95";
			}
			else
			{
				m_csFile = "dues_batch_number";
				m_csFile = "94";
			}
			
			setTitle("Select Batch Number");
			val_colname = "table_val";
			code_colname = "table_val";
		} 
		else if ( outerparent.special_table == 6)	//  Circle Definition
		{	
			m_csFile = "circle_definition";
			m_csFile = "93";
			setTitle("Select Circle Definition");
			val_colname = "cir_val";
			code_colname = "cir_code";
		} 
		else if ( outerparent.special_table == 7)	//  Default Division value
		{	
			m_csFile = "campaign_division";
			m_csFile = "92";
			setTitle("Select Default Division");
			val_colname = "table_val";
			code_colname = "table_code";
		} 

		m_csSearch	= csSearchString;
		m_csCol		= val_colname+"}";	
		docall( 0 );

		return( true );
	}

	/**
	 * Removes the visual components from the dialog to allow us to change the layout fo the dialog
	 *
	 */
	private void remove_components() 
	{
		remove( OK );
		remove( Retry );
		remove( Cancel );
		remove( m_textSearch );
		remove( m_checkCode );
		if( outerparent.special_table == 1 ) 
		{
			remove( m_listGroup ); // Only on attributes lookup
		}
		// These removals must mirror the components that myshow added for the same special_table.
		if( outerparent.special_table != 5 )	// not for Gift or Mem Batches
		{
			remove( m_checkValue );
		}
		if( outerparent.special_table == 3 || outerparent.special_table == 4 )	// only for accounts and solicitations
		{
			remove( m_checkAccount );
		}
	}// end of  remove_components

	/**
	 * Replaces blanks with '~' and '%' with '}' so the text can be passed
	 * in the HTTP call, and cuts it off at the first dash.
	 *
	 *@param csText  the code/value you will need to have fill blanks
	 *@return the resulting filled in string
	 */
	public String FillBlanks( String csText )
	{
		// The first dash cuts the search text, so "AB C-12" becomes "AB~C".
		String ReturnStr = csText.replace( ' ', '~' );
		int index = 0;
		// replace '%' with '}'
		ReturnStr = ReturnStr.replace( '%', '}' );

		//  if the current value has a dash in it, only serch on the
		//  string on the left of the dash
		if((index = ReturnStr.indexOf("-")) > -1 )
			ReturnStr = ReturnStr.substring( 0, index );
		return( ReturnStr );
	}//end of FillBlanks( String csText )

	/**
	 * Performs the actual GET call to the server to get the values
	 * for the table type you are looking for
	 *
	 *@param  what	0 fills the lists with all matches, 1 only checks for a single match
	 *@return   	true on Success, False otherwise
	 */
	private boolean docall( int what ) 
	{
		InputStream ipstr;
		BufferedReader inbuf;
		String page	= outerparent.basepos;
		String csItem = "";
		String csFlag = "";
		String csValue = "";	// value part of the current row
		String csCode = "";	// code part of the current row
		String csLine = null;

		clearing_box = true;
		m_listValue.removeAll();
		m_listCode.removeAll();
		m_listTrueVals.removeAll();
		clearing_box = false;

		// The search text is trimmed and run through FillBlanks, so only the part before the first
		// dash is sent, with blanks as '~' and '%' as '}'. m_csCol ends in '}' for a prefix match
		// or '=' for an exact match on that column.
		page += "../../scripts/mill/millsys.dll?GetTLookup?gtlLogin="+m_csLogin+"&gtlTable="+m_csFile+"&gtlSearch="+FillBlanks( m_csSearch.trim() )+"&gtlArg="+m_csCol;
	
		page += "&gtlArg2=";// attribute group restriction, if one is chosen
		if ( outerparent.special_table == 1 && bTableGroupsLoaded && m_listGroup.getSelectedIndex() > 0 )
			page += FillBlanks( m_listGroupCodes.getItem( m_listGroup.getSelectedIndex() ) );			
	
		page += "&gtlArg3=";
		if( outerparent.special_table == 1)						// For table of values lookup
		{	
			if( outerparent.m_csLinkFile.trim().length() == 0 )	// For table of values lookup
				{
				page += "3";
			}
			else
			{
				page += outerparent.m_csLinkFile.trim();
			}
		}
		else if( m_csFile == "97" && outerparent.m_csSkipped.indexOf("ttribute")>-1 )	// Attribute Types
		{
			page += "3";
		}

		page += "&gtlArg4=N";

		ipstr = urlCall.doCall( frame, page );
		inbuf = new BufferedReader(new InputStreamReader(ipstr));

		m_nRow = 0;	// row counter

		while( true ) //we break when we reach EOF
		{
			try 
			{
				csLine = inbuf.readLine();
			} catch(IOException ioe) 
			{
				show_message("readline Error: " + ioe);
				return false;
			}
			if( csLine == null ) 
			{
				break;
			}

			// A row whose first character is '*' is skipped and never counted in m_nRow; an empty
			// line throws here, because charAt(0) runs before any length check.
			if( csLine.charAt( 0 ) == '*' )
			{
				continue;
			}
			if( csLine.length() > 6 && csLine.substring( 0, 6 ).equals( "Error:" ) ) 
			{
				show_message( csLine );
				return false;
			}
			m_nRow++;
			
			int nLastIndex;
			
			csCode = "";
			csValue = "";
			
			nLastIndex = csLine.length();
			
			if( nLastIndex > 0 )
				if( csLine.charAt( 0 ) == '*' )
				{
					m_nRow--;
				}
			switch( what ) {
			case 0: // first match
				if (outerparent.special_table == 5)		// Gift or Mem Batches
				{
					// the value is the only thing returned for batches
					nLastIndex = csLine.indexOf( "<" );
					if (nLastIndex > 0 )
						csValue = csLine.substring( 0, nLastIndex );
					m_listCode.add( csValue );
					m_listTrueVals.add( csValue );
					m_listValue.add( csValue );
					break;
				}
				// rows come back as value<code...
				nLastIndex = csLine.indexOf( "<" );
				if (nLastIndex > 0 )
				{
					csCode = csLine.substring(nLastIndex + 1);
					csValue = csLine.substring( 0, nLastIndex );
				}

				if( m_checkCode.getState() ) 
				{
					m_listCode.add( csCode );
					m_listTrueVals.add( csValue );
					//get rid of the suffix on codes for display below
					nLastIndex = csCode.indexOf( "<" );
					if( nLastIndex > 0 )
					{
						csCode = csCode.substring(0, nLastIndex);
					}
					// In code mode the row is shown as code--value, with the code's suffix removed
					// only for display; the stored code keeps it.
					csValue = csCode + "--" + csValue;					
					m_listValue.add( csValue );
				} 
				else if( m_checkAccount.getState() ) 
				{//pop the account field out for display
					// The account field comes after the second '<'. The display text is
					// account--value, and the row is added, and counted, only when that account
					// field is not empty.
					String csAcct = csLine.substring( csLine.indexOf( "<", nLastIndex+1 )+1 ).trim();
					//There may be more than one delimiter
					nLastIndex = csAcct.indexOf( "<" );
					if( nLastIndex == -1 ) 
					{
						nLastIndex = csAcct.length();
					}

					if( nLastIndex > 0 ) 
					{
						csAcct = csAcct.substring( 0, nLastIndex );
					}
					csItem = csAcct+"--";
					for(int i=0; i < csLine.length(); i++)
					{
						if( csLine.charAt(i) != '<' )
							csItem = csItem+csLine.charAt(i);
						else
							break;							
					}
					if( nLastIndex > 0 ) // If this was found, then it was considered a match
					{
						m_listCode.add( csCode );
						m_listTrueVals.add( csValue );
						m_listValue.add( csItem );
					}
					else
					{
						m_nRow--;
					}

				} 
				else 
				{
					m_listCode.add( csCode );
					m_listTrueVals.add( csValue );
					m_listValue.add( csValue );
				}
				break;

			case 1: // specific code match
				if( outerparent.special_table != 5 )	// not for Gift or Mem Batches
				{		
					nLastIndex = csLine.indexOf( "<" );
					if (nLastIndex > 0 )
					{
						csCode = csLine.substring(nLastIndex + 1);
						csValue = csLine.substring( 0, nLastIndex );
					}
					
				} 
				else								// if special_table == 5 (Gift or Mem Batches)
				{		
					// this value is the only value returned
					nLastIndex = csLine.indexOf( "<" );
					if (nLastIndex > 0 )
						csValue = csLine.substring( 0, nLastIndex );
					csCode = csValue;
				}
				break;

			default:
				break;

			}//end select case for what
		
		
		}//end while !false  

		if( what == 0 ) 
		{
			m_checkQuid.setState( false );
			m_checkQuid.setEnabled( false );
			
			if( m_nRow == 0 ) 
			{
				m_labelMessage.setText( "No matching values located.  Please respecify." );
			} 
			else if( m_nRow == 1 ) //just one unique match
			{
				m_nSelectedRow = 0;
				m_listValue.select( m_nSelectedRow );
				m_textSearch.setText( m_listValue.getItem( m_nSelectedRow ) );
				csItem = m_listCode.getItem( m_nSelectedRow );
				if( outerparent.special_table == 3 ) 
				{
					// For accounts the code is read as code<flag; only a "<N" or "<Y" after the
					// first '<' sets the 80/20 box. "<N" disables it, "<Y" enables and ticks it,
					// and any other value leaves it enabled but unticked.
					int nFirstIndex = csItem.indexOf( "<" );
					//pull out the "<N" or "<Y" flag after the code
					int nLastIndex = csItem.lastIndexOf( "<N" );
					if( nLastIndex == -1 )
					{
						nLastIndex = csItem.lastIndexOf( "<Y" );
					}
					if( nLastIndex > -1 && nLastIndex > nFirstIndex ) 
					{
						m_checkQuid.setState( false );
						csFlag = csItem.substring( nLastIndex ).trim();
						if( csFlag.compareTo( "<N" ) == 0 ) 
						{
							m_checkQuid.setEnabled( false );
						} 
						else 
						{
							m_checkQuid.setEnabled( true );
							if( csFlag.compareTo( "<Y" ) == 0 )
							{
								m_checkQuid.setState( true );
							}
						}
					}
				}
				m_labelMessage.setText( "Choose a value from the list and click Ok." );
				m_textSearch.requestFocus();
				OkClicked( true );
			} 
			else 
			{ 
				m_labelMessage.setText( "Choose a value from the list and click Ok." );
			}
			
		} 
		else 
		{
			// In single-match mode (what == 1) only exactly one counted row fills the parent's
			// code and value; zero rows or more than one return false, so TestIt falls through to
			// its next, looser search.
			if( m_nRow == 1 ) 
			{
				//csCode holds the code of the single match, possibly with a suffix
				if( csCode.indexOf( "<" ) > -1 )
				{
					// The code is cut at its first '<', so a trailing flag such as "<N" never
					// reaches special_code; without a '<' it is only trimmed. The value is stored
					// untrimmed.
					outerparent.special_code = csCode.substring(0, csCode.indexOf("<") );
				}
				else
					outerparent.special_code = csCode.trim();
				outerparent.special_value = csValue;
			} 
			else 
			{
				return false;
			}
		}

		return true;
	}// end of  docall

	public void show_message(String csMessage)
	{
		outerparent.getAppletContext().showStatus(csMessage);
	}

	/**
	 * handles a mouse press on the OK and Cancel buttons
	 *
	 */
	public void mousePressed(MouseEvent me) 
	{
		Component comp = me.getComponent();

		if( comp == OK ) 
		{
			OkClicked( false );
		}
		if( comp == Cancel ) 
		{
			CancelClicked();
		}
	}

	public void mouseReleased(MouseEvent me) 
	{
		Component comp = me.getComponent();
		if( comp == OK ) 
		{
			OkClicked( false );
		}
		if( comp == Cancel ) 
		{
			CancelClicked();
		}
	}
	public void mouseEntered(MouseEvent me) 
	{
		System.out.println( "mouseentered on: "+me.toString() );
	}
	public void mouseExited(MouseEvent me) 
	{
		System.out.println( "mouseexit on: "+me.toString() );
	}
	public void mouseClicked(MouseEvent me) 
	{
		Component comp = me.getComponent();

		if( comp == OK ) 
		{
			OkClicked( false );
		}
		if( comp == Cancel ) 
		{
			action( new Event( Cancel, Event.ACTION_EVENT, null ), "Cancel" );
		}
		if( comp == Retry ) 
		{
			RetrySearch();
		}
	}
	public void keyPressed(KeyEvent ke) 
	{
		System.out.println( "keypressed on: "+ke.toString() );
	}
	public void keyReleased(KeyEvent ke) 
	{
		Component comp = ke.getComponent();

		if( comp == OK ) 
		{
			OkClicked( false );
		}
		if( comp == Cancel && ke.getKeyCode() == KeyEvent.VK_ENTER ) 
		{
			action( new Event( Cancel, Event.ACTION_EVENT, null ), "Cancel" );
		}
		if( comp == m_textSearch && ke.getKeyCode() == KeyEvent.VK_ENTER ) 
		{
			RetrySearch();
		}
	}

	public void keyTyped(KeyEvent ke)
	{
	}

	/**
	 * Get all the different valid data groups for the attribute
	*/
	private void getTableValues() 
	{
		String page	= "";
		String sline	= "";
		InputStream ipstr;
		BufferedReader inbuf;

		// A new Choice is built on each call, but "anygroup" is added to m_listGroupCodes again
		// each time, so calling this more than once puts the two lists out of step.
		m_listGroup = new Choice(); // a fresh chooser each time
		m_listGroup.setVisible( false );
		m_listGroupCodes.add( "anygroup" );
		m_listGroup.add( "(All Attribute Groups)" );

		page = outerparent.basepos+"../../scripts/mill/vrisapi.dll?GetTable?User="+outerparent.user_id+"&Lookup=table_groups&CodeSort=";
		ipstr = urlCall.doCall( frame, page );
		inbuf = new BufferedReader( new InputStreamReader( ipstr ) );

		while( true ) 
		{
			try 
			{
				sline = inbuf.readLine();
			} catch( IOException ioe ) 
			{
				outerparent.show_message( "Read Error 8: "+ioe );
				return;
			}
			//  null means EOF
			if( sline == null )
			{
				break;
			}

			if( sline.startsWith( "Error:" ) ) 
			{
				outerparent.show_message( sline );
				return;
			}
			// Each group line is padded to 60 characters: columns 0 to 49 hold the display name
			// and the rest holds the code. Lines with an empty code are dropped.
			sline = outerparent.pad_string( sline, 60 );
			String value = sline.substring( 0, 50 ).trim();
			String code = sline.substring( 50 ).trim();
			if ( !code.equals("") ) 
			{
				m_listGroupCodes.add( code );
				m_listGroup.add( value );
			} // If there is an associated code			

		} // Get next field from input
		bTableGroupsLoaded = true;
	}


}// end of ValBasedLookup
