/*
 * Holds a numeric format id, given directly or taken from text before the first slash. Equality
 * compares only that id.
 */
package com.evlelor.game.yoob.models.youtube;

public class Format {

    protected int mId;

    public Format( String pFormatString ) {
        // For "22/1280x720" the id is 22. Text without a slash is parsed whole, and a non-numeric
        // prefix throws NumberFormatException.
        mId = Integer.parseInt( pFormatString.split( "/" )[0] );
    }

    public Format( int pId ) {
        mId = pId;
    }

    public int getId() {
        return mId;
    }

    public boolean equals( Object pObject ) {
        return pObject instanceof Format && ( (Format)pObject ).mId == mId;
    }
}
