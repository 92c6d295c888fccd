// Stand-in for the browser that loads ReadLookup: it hands the applet its code base and
// parameters, prints the status line, runs init() and start(), then prints the result fields
// as the page's script reads them.
// Use: AppletHost <code base> [name=value ...]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;

class AppletHost
{
	static String m_csStatus = "";		// the last text of the status line

	public static void main( String[] args ) throws Exception
	{
		ReadLookup applet = load( args );
		applet.start();
		System.out.println( "m_csLookupStatus=" + applet.m_csLookupStatus );
		System.out.println( "special_code=" + applet.special_code );
		System.out.println( "special_value=" + applet.special_value );
		System.out.println( "special_flag=" + applet.special_flag );
		System.exit( 0 );
	}

	/**
	 *  a new ReadLookup with its stub and context, after init()
	 */
	static ReadLookup load( String... args ) throws Exception
	{
		URL codeBase = new URL( args[0] );
		HashMap<String, String> params = new HashMap<String, String>();
		for( int i = 1; i < args.length; i++ ) 
		{
			params.put( args[i].substring( 0, args[i].indexOf( "=" ) ), args[i].substring( args[i].indexOf( "=" ) + 1 ) );
		}
		Object browser = Proxy.newProxyInstance( AppletHost.class.getClassLoader(), new Class<?>[] { AppletStub.class, AppletContext.class },
			( proxy, method, a ) -> 
			{
				switch( method.getName() ) 
				{
				case "getCodeBase":
				// The document base is the code base here, while a browser gives the page's own
				// address.
				case "getDocumentBase":
					return codeBase;
				case "getParameter":
					return params.get( a[0] );
				case "getAppletContext":
					return proxy;
				case "isActive":
					return true;
				case "showStatus":
					m_csStatus = (String)a[0];
					System.out.println( "status: " + a[0] );
				}
				return null;
			} );
		ReadLookup applet = new ReadLookup();
		applet.setStub( (AppletStub)browser );
		applet.init();
		return applet;
	}
}// end of AppletHost
