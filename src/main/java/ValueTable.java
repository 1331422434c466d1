/**
 * Holds a fixed table of 24 integers, inherited as a constant by implementing classes such as
 * GameSession.
 */
public interface ValueTable {

	final public static int gridValues[] = {
         -5, 350, 750, 400, 600, 450, 
         -1, 500, -4, 350, 850, 400, 
         -2, 450, 750, 500, 600, 350, 
         -1, 400, -3, 450, 850, 500
	};
	
}
