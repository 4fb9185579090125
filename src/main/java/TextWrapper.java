import java.awt.FontMetrics;
import java.util.StringTokenizer;
import java.util.Vector;

final public class TextWrapper {


	private Vector lines;
	private String error;

	private String text;
	private int width = -1;
	private FontMetrics metrics;
	

	public TextWrapper(String text, int width, FontMetrics metrics)
	{
		this.text = text; 
		this.width = width;	
		this.metrics = metrics;
	}

	/**
	 * Must be called before wrap, which adds to this Vector and fails with NullPointerException if
	 * it is null. Calling it again drops lines from earlier calls.
	 */
	public void createLines() 
	{
	lines = new Vector();
	}

	public void clearLines() 
	{
	lines = null;
	}

	public String       getError() { return error; }
  
	public Vector wrap()
	{

		if(text == null) { error = "?? nil string"; return null;} 
		if(metrics == null) { error = "?? nil fontmetrics"; return null;} 
		if(width < 1) { error = "?? wrong width: " + width; return null;} 
 
	/* split string into set of lines line by line, except empty lines */
		Vector inputLines = new Vector();
		// Repeated newlines yield no token, so empty input lines are skipped.
		StringTokenizer lineTokens = new StringTokenizer(text, "\n");
		while(lineTokens.hasMoreElements()) {
			inputLines.addElement(lineTokens.nextElement());
		}
 
	/* add words to lines, if length allows */


	for(int i = 0; i < inputLines.size(); i++) {  		
		StringBuffer currentLine = new StringBuffer();
		String inputLine = (String) inputLines.elementAt(i);
		StringTokenizer words = new StringTokenizer(inputLine);

		while(words.hasMoreTokens()) { 		
			String token = words.nextToken();
			String lineSoFar = currentLine.toString();
			int lineWidth = metrics.stringWidth( lineSoFar +" "+token);
			if( lineWidth > width)  {
				// The finished line keeps its trailing space, and the word that did not fit starts
				// the next line.
				lines.addElement( lineSoFar );
				currentLine = new StringBuffer(token + " ");
			}
			else currentLine.append(token + " ");
		}

		lines.addElement(currentLine.toString());
	}

   	for(int i=0; i<lines.size();i++){
   	    String line = (String) lines.elementAt(i);
   	    // Only one word can be wider than width, so the result is null and the message goes to
   	    // stdout and getError.
   	    if( width < metrics.stringWidth( line ))      
	{
	error = "?? word too long: " + line;
	System.out.println("?? word too long: " + line);
	System.out.println("?> allowed: " + width + " ... word: " +  metrics.stringWidth(line));
	return null;
	}
   	}


	return lines;
	}

       
}
