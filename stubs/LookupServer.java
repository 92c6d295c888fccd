// Stand-in for the web server's two lookup calls, millsys.dll?GetTLookup and
// vrisapi.dll?GetTable, on 127.0.0.1, with the rows of stubs/lookup-data.txt.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

class LookupServer
{
	private static HashMap<String, String[]> m_columns = new HashMap<String, String[]>();		// table -> column names
	private static HashMap<String, ArrayList<String[]>> m_rows = new HashMap<String, ArrayList<String[]>>();

	public static void main( String[] args ) throws IOException
	{
		serve( new ServerSocket( Integer.parseInt( args[0] ), 50, InetAddress.getLoopbackAddress() ) );
	}

	/**
	 *  loads the data file and answers each request until the socket is closed
	 */
	static void serve( ServerSocket server ) throws IOException
	{
		for( String csLine : Files.readAllLines( Paths.get( "stubs/lookup-data.txt" ) ) ) 
		{
			if( csLine.startsWith( "#" ) ) 
			{
				continue;
			}
			if( csLine.contains( "=" ) ) 
			{
				String[] parts = csLine.split( "=" );
				m_columns.put( parts[0], parts[1].split( "<", -1 ) );
				m_rows.put( parts[0], new ArrayList<String[]>() );
			} 
			else if( csLine.contains( "<" ) ) 
			{
				m_rows.get( csLine.substring( 0, csLine.indexOf( "<" ) ) ).add( csLine.substring( csLine.indexOf( "<" ) + 1 ).split( "<", -1 ) );
			}
		}
		while( !server.isClosed() ) 
		{
			try( Socket socket = server.accept() ) 
			{
				BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream(), "UTF-8" ) );
				String csTarget = in.readLine().split( " " )[1];
				while( in.readLine().length() > 0 ) 
				{
					// skip the headers
				}
				String csBody = answer( csTarget );
				OutputStream out = socket.getOutputStream();
				out.write( ( ( csBody == null ? "HTTP/1.0 404 Not Found\r\n" : "HTTP/1.0 200 OK\r\n" )
						+ "Content-Type: text/plain\r\n\r\n" + ( csBody == null ? "" : csBody ) ).getBytes( "UTF-8" ) );
			} catch( IOException e ) 
			{
				if( !server.isClosed() ) 
				{
					System.out.println( "LookupServer: " + e );
				}
			}
		}
	}

	/**
	 *  the body for a request target, or null when the page is unknown
	 */
	private static String answer( String csTarget )
	{
		String[] parts = csTarget.split( "\\?", 3 );
		HashMap<String, String> args = new HashMap<String, String>();
		for( String csArg : ( parts.length == 3 ? parts[2] : "" ).split( "&" ) ) 
		{
			args.put( csArg.substring( 0, Math.max( csArg.indexOf( "=" ), 0 ) ), csArg.substring( csArg.indexOf( "=" ) + 1 ) );
		}
		StringBuilder body = new StringBuilder();
		if( parts[0].endsWith( "/scripts/mill/millsys.dll" ) && parts[1].equals( "GetTLookup" ) ) 
		{
			String csTable = args.getOrDefault( "gtlTable", "" );
			String csCol = args.getOrDefault( "gtlArg", "" );
			String csGroup = args.getOrDefault( "gtlArg2", "" ).replace( '~', ' ' );
			if( !m_columns.containsKey( csTable ) || csCol.length() == 0 ) 
			{
				return "Error: unknown table " + csTable + "\n";
			}
			int nCol = Arrays.asList( m_columns.get( csTable ) ).indexOf( csCol.substring( 0, csCol.length() - 1 ) );
			int nGroup = Arrays.asList( m_columns.get( csTable ) ).indexOf( "group" );
			if( nCol == -1 || nCol == nGroup ) 
			{
				return "Error: unknown column " + csCol + "\n";
			}
			// '~' stands for a blank and '}' for any run of characters; a column ending in '}' matches a prefix
			String csRegex = "";
			for( String csPart : args.getOrDefault( "gtlSearch", "" ).replace( '~', ' ' ).split( "\\}", -1 ) ) 
			{
				csRegex += ( csRegex.length() > 0 ? ".*" : "" ) + Pattern.quote( csPart );
			}
			Pattern pattern = Pattern.compile( csRegex + ( csCol.endsWith( "}" ) ? ".*" : "" ), Pattern.CASE_INSENSITIVE );
			for( String[] row : m_rows.get( csTable ) ) 
			{
				if( pattern.matcher( row[nCol] ).matches() && ( nGroup == -1 || csGroup.length() == 0 || row[nGroup].equalsIgnoreCase( csGroup ) ) ) 
				{
					ArrayList<String> fields = new ArrayList<String>( Arrays.asList( row ) );
					if( nGroup > -1 ) 
					{
						fields.remove( nGroup );
					}
					body.append( String.join( "<", fields ) ).append( "\n" );
				}
			}
			return body.toString();
		}
		if( parts[0].endsWith( "/scripts/mill/vrisapi.dll" ) && parts[1].equals( "GetTable" ) && m_rows.containsKey( args.get( "Lookup" ) ) ) 
		{
			for( String[] row : m_rows.get( args.get( "Lookup" ) ) ) 
			{
				body.append( String.format( "%-50s%s\n", row[0], row[1] ) );
			}
			return body.toString();
		}
		return null;
	}
}// end of LookupServer
