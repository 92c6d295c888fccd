/*
 * Runs ReadLookup end to end over real HTTP. A LookupServer thread serves a loopback socket for
 * the whole class, and each test builds an applet through AppletHost with that base and its
 * parameters. A test that expects the modal dialog starts the applet on the event thread through
 * open(), polls until the dialog shows, and then sends clicks, key releases and item events on the
 * event thread, where they run inside the dialog's modal loop. closed() then waits on the latch
 * that start() counts down. Controls are found by their type and position among the dialog's
 * components, so these tests depend on the order in which the dialog adds them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 *  The lookup jobs, through ReadLookup and its dialog, against the LookupServer stand-in
 */
public class ReadLookupTest
{
	/**
	 * Tests block on the latch or on the dialog showing, so the timeout turns a dialog that never
	 * opens or never closes into a failure instead of a hang.
	 */
	@Rule public Timeout m_timeout = Timeout.seconds( 30 );

	private static ServerSocket m_server;
	private static String m_csBase;
	/**
	 * A new latch comes with each open(), so closed() after a second open() waits for the second
	 * start().
	 */
	private CountDownLatch m_closed;		// counted down when the applet's start() returns

	@BeforeClass public static void listen() throws Exception
	{
		// Port 0 lets the system pick a free port, and the backlog of 50 queues connections while
		// serve() answers them one at a time.
		m_server = new ServerSocket( 0, 50, InetAddress.getLoopbackAddress() );
		// This is the code base AppletHost hands the applet, which init() stores in basepos.
		m_csBase = "http://127.0.0.1:" + m_server.getLocalPort() + "/mill/java/";
		// close() in close() makes accept() fail and serve() leave its loop; the daemon flag keeps
		// the thread from holding the JVM open.
		Thread server = new Thread( () -> { try { LookupServer.serve( m_server ); } catch( Exception e ) { } } );
		server.setDaemon( true );
		server.start();
	}

	@AfterClass public static void close() throws Exception
	{
		m_server.close();
	}

	/** starts the applet on the event thread, off the test's thread, and waits for the dialog to show;
	 *  what the test then posts to the event thread runs in the dialog's modal loop */
	private ReadLookup open( String... args ) throws Exception
	{
		ReadLookup applet = AppletHost.load( args );
		// The latch is also held in a local, because the lambda must count down this start()'s
		// latch even if a later open() replaces the field.
		CountDownLatch closed = m_closed = new CountDownLatch( 1 );
		// start() blocks in the modal setVisible(true) until the dialog closes, so it runs through
		// invokeLater, which leaves the test thread free to poll and send events.
		EventQueue.invokeLater( () -> { applet.start(); closed.countDown(); } );
		// ValueBasedLookup is assigned inside start() on the event thread, hence the polling. A
		// search with a single match never shows the dialog, so this loop would spin until the
		// timeout, and open() suits only searches without one.
		while( applet.ValueBasedLookup == null || !applet.ValueBasedLookup.isShowing() ) 
		{
			Thread.sleep( 20 );
		}
		return applet;
	}

	/** waits for start() to return, the dialog closed */
	private void closed( ReadLookup applet ) throws Exception
	{
		m_closed.await();
		assertFalse( applet.ValueBasedLookup.isShowing() );
	}

	/** a server that answers an account search with one row whose account is empty, and any other
	 *  search with no row; gives its base */
	private static String rowWithoutAccount() throws Exception
	{
		ServerSocket server = new ServerSocket( 0, 50, InetAddress.getLoopbackAddress() );
		// This server is separate from the shared one so that a row with an empty last field can
		// be served; it answers each connection until accept or a read fails.
		Thread thread = new Thread( () -> 
		{
			while( true ) 
			{
				try( Socket socket = server.accept() ) 
				{
					BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
					String csTarget = in.readLine();
					// The loop reads up to the blank line that ends the headers. A client that
					// closes earlier makes readLine give null, and the NullPointerException ends
					// the thread through the catch.
					while( in.readLine().length() > 0 ) 
					{
						// skip the headers
					}
					// The row ends in '<', so its last field is empty. Any target without the
					// account argument gets an empty body.
					socket.getOutputStream().write( ( "HTTP/1.0 200 OK\r\n\r\n" + ( csTarget.contains( "gtlArg=sol_accnt}" ) ? "Gala dinner<GD26<\n" : "" ) ).getBytes() );
				} catch( Exception e ) 
				{
					return;
				}
			}
		} );
		thread.setDaemon( true );
		thread.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/mill/java/";
	}

	private static void onEdt( Runnable run ) throws Exception
	{
		EventQueue.invokeAndWait( run );
	}

	private static <T extends Component> T find( ReadLookup applet, Class<T> type, int nIndex )
	{
		// Only components of the given type are counted, in the dialog's own order, so index 2 for
		// Checkbox is the third Checkbox; get() throws NoSuchElementException when there are
		// fewer.
		return Arrays.stream( applet.ValueBasedLookup.getComponents() ).filter( type::isInstance ).map( type::cast ).skip( nIndex ).findFirst().get();
	}

	private static java.util.List<String> listed( ReadLookup applet )
	{
		return Arrays.asList( find( applet, List.class, 0 ).getItems() );
	}

	private static void click( ReadLookup applet, Component button ) throws Exception
	{
		// The dialog's listener method is called directly, with the button as the event's source.
		// It runs on the event thread because the handler may close the dialog.
		onEdt( () -> applet.ValueBasedLookup.mouseClicked( new MouseEvent( button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false ) ) );
	}

	private static void enter( ReadLookup applet, Component target ) throws Exception
	{
		onEdt( () -> applet.ValueBasedLookup.keyReleased( new KeyEvent( target, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n' ) ) );
	}

	/** picks a row of the list as a click on it does */
	private static void pick( ReadLookup applet, int nRow ) throws Exception
	{
		List list = find( applet, List.class, 0 );
		onEdt( () -> 
		{
			// In AWT, select() fires no ItemEvent, so the event is dispatched by hand to reach the
			// list's item listeners.
			list.select( nRow );
			list.dispatchEvent( new ItemEvent( list, ItemEvent.ITEM_STATE_CHANGED, nRow, ItemEvent.SELECTED ) );
		} );
	}

	@Test public void singleExactCodeIsTakenQuietly() throws Exception
	{
		// Loaded and started on the test thread, because with a single match start() shows no
		// dialog and returns at once.
		ReadLookup applet = AppletHost.load( m_csBase, "special_table=2", "search=fnb" );
		applet.start();
		assertEquals( "done", applet.m_csLookupStatus );
		assertEquals( "FNB", applet.special_code );
		assertEquals( "First National Bank", applet.special_value );
		assertFalse( applet.ValueBasedLookup.isShowing() );
	}

	@Test public void dialogListsValuePrefixMatches() throws Exception
	{
		ReadLookup applet = open( m_csBase, "special_table=4", "search=Spring" );
		assertEquals( Arrays.asList( "Spring appeal", "Spring gala" ), listed( applet ) );
		onEdt( applet::ValueBasedLookup_killme );
		closed( applet );
	}

	@Test public void searchesAgainByCodeThroughRetryAndByAccountThroughEnter() throws Exception
	{
		ReadLookup applet = open( m_csBase, "special_table=4", "search=Spring" );
		onEdt( () -> find( applet, Checkbox.class, 0 ).setState( true ) );		// Code
		// The text is set and Retry is clicked after the Code box is ticked, so the list built
		// next comes from the code search.
		applet.ValueBasedLookup.set_text_string( "s" );
		click( applet, applet.ValueBasedLookup.Retry );
		// In a code search each row reads as code, two dashes, then value, while the value search
		// listed values alone.
		assertEquals( Arrays.asList( "SA26--Spring appeal", "SG26--Spring gala" ), listed( applet ) );
		onEdt( () -> find( applet, Checkbox.class, 2 ).setState( true ) );		// Account Number
		applet.ValueBasedLookup.set_text_string( "43" );
		// Enter in the text field searches like Retry. Here "43" matches only YE26, which is taken
		// without OK and ends start().
		enter( applet, find( applet, TextField.class, 0 ) );
		// the single match is taken at once
		closed( applet );
		assertEquals( "done", applet.m_csLookupStatus );
		assertEquals( "YE26", applet.special_code );
		assertEquals( "Year end appeal", applet.special_value );
		// a row without an account is no match
		ReadLookup other = open( rowWithoutAccount(), "special_table=4", "search=gala" );
		onEdt( () -> find( other, Checkbox.class, 2 ).setState( true ) );
		other.ValueBasedLookup.set_text_string( "4" );
		click( other, other.ValueBasedLookup.Retry );
		// The server sends the row, but with an empty account it is not listed, and the second
		// Label carries the message.
		assertEquals( Arrays.asList(), listed( other ) );
		assertEquals( "No matching values located.  Please respecify.", find( other, Label.class, 1 ).getText() );
		onEdt( other::ValueBasedLookup_killme );
		closed( other );
	}

	@Test public void attributeGroupRestrictsTheList() throws Exception
	{
		ReadLookup applet = open( m_csBase, "special_table=1", "search=b" );
		assertEquals( Arrays.asList( "Birth year", "Board member" ), listed( applet ) );
		Choice groups = find( applet, Choice.class, 0 );
		onEdt( () -> 
		{
			groups.select( "Volunteering" );
			// As with the list, select() alone fires no event, so it is dispatched by hand.
			// Narrowing to Volunteering leaves only Board member, which is taken at once and
			// closes the dialog.
			groups.dispatchEvent( new ItemEvent( groups, ItemEvent.ITEM_STATE_CHANGED, "Volunteering", ItemEvent.SELECTED ) );
		} );
		closed( applet );
		assertEquals( "BRD", applet.special_code );
		assertEquals( "Board member", applet.special_value );
	}

	@Test public void okOnAnAccountSetsTheFlag() throws Exception
	{
		// a Y account with the 80/20 box ticked, the same unticked, an N account
		String[] flags = { "<A", "<D", "<N" };
		// i/2 is 0, 0, 1, so the first two runs pick row 0 (code 1010) and the third picks row 1
		// (1020); only run 1 unticks the fourth Checkbox before OK.
		for( int i = 0; i < 3; i++ ) 
		{
			ReadLookup applet = open( m_csBase, "special_table=3", "search=cash" );
			pick( applet, i / 2 );
			if( i == 1 ) 
			{
				onEdt( () -> find( applet, Checkbox.class, 3 ).setState( false ) );	// Accept 80/20 quid
			}
			click( applet, applet.ValueBasedLookup.OK );
			closed( applet );
			assertEquals( i / 2 == 0 ? "1010" : "1020", applet.special_code );
			assertEquals( flags[i], applet.special_flag );
		}
	}

	@Test public void cancelByClickOrEnterClosesTheDialog() throws Exception
	{
		ReadLookup applet = open( m_csBase, "special_table=4", "search=Spring" );
		// Cancel works both by a click and by Enter released on the Cancel button itself, as the
		// second applet shows.
		click( applet, applet.ValueBasedLookup.Cancel );
		closed( applet );
		assertEquals( "cancel", applet.m_csLookupStatus );
		ReadLookup again = open( m_csBase, "special_table=4", "search=Spring" );
		enter( again, again.ValueBasedLookup.Cancel );
		closed( again );
		assertEquals( "cancel", again.m_csLookupStatus );
	}

	@Test public void blankTextResetsTheValues() throws Exception
	{
		// The search is a single blank, which start() trims to empty, so it takes the
		// SetValuesToEmpty branch instead of TestIt; presetting the code shows that the values are
		// overwritten.
		ReadLookup applet = AppletHost.load( m_csBase, "special_table=3", "search= " );
		applet.special_code = "1010";
		applet.start();
		assertEquals( "", applet.special_code );
		assertEquals( "", applet.special_value );
		assertEquals( "<N", applet.special_flag );
		assertEquals( "done", applet.m_csLookupStatus );
	}

	@Test public void errorsReachTheStatusLine() throws Exception
	{
		// no table for special_table 8: the server answers "Error:"
		ReadLookup applet = open( m_csBase, "special_table=8", "search=x" );
		// AppletHost keeps the last showStatus text. Table 8 has no columns in the data, so the
		// server's body begins "Error: unknown table".
		assertTrue( AppletHost.m_csStatus, AppletHost.m_csStatus.startsWith( "Error: unknown table" ) );
		onEdt( applet::ValueBasedLookup_killme );
		closed( applet );
		// Binding and then closing gives a port with no listener, so the connection is refused,
		// and urlCall.doCall turns the ConnectException into an "Error: " line.
		ServerSocket none = new ServerSocket( 0, 50, InetAddress.getLoopbackAddress() );
		none.close();
		applet = open( "http://127.0.0.1:" + none.getLocalPort() + "/mill/java/", "special_table=2", "search=x" );
		assertTrue( AppletHost.m_csStatus, AppletHost.m_csStatus.startsWith( "Error: java.net.ConnectException" ) );
		onEdt( applet::ValueBasedLookup_killme );
		closed( applet );
	}

	@Test public void stringToColorReadsHexOrGivesWhite() throws Exception
	{
		// The dialog is built without init() or showing, only to test the colour parsing.
		ValBasedLookup dialog = new ValBasedLookup( new Frame(), AppletHost.load( m_csBase ) );
		// Each hex pair gives one component, FF, 80 and 00 giving 255, 128 and 0; a string that is
		// not hex gives white rather than an exception.
		assertEquals( new Color( 255, 128, 0 ), dialog.stringToColor( "FF8000" ) );
		assertEquals( Color.WHITE, dialog.stringToColor( "FFZZ00" ) );
	}
}
