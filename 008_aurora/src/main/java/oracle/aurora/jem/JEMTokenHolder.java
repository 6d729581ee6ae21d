package oracle.aurora.jem;

//
// Descript: holds a poly token together with its store mode
//
class JEMTokenHolder
{
    JEMPolyToken Polytoken;	
    int	Stormode;

	/**
	 * Keeps the token and store mode as passed; neither is checked.
	 */
	public JEMTokenHolder (JEMPolyToken polytoken, int stormode)
	{
		Polytoken = polytoken;
		Stormode = stormode;
		return;
	}

	JEMPolyToken getPolyToken () {
		return (Polytoken);
	}

	int getStorMode () {
		return (Stormode);
	}
}
