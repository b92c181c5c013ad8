package com.evrivo.english_russian.deluxe;

/**
 * Base64 class.
 */
public class Base64 {

    static byte encodeData[]; // 64 bytes
    static String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private Base64() {
    }

    static {
        encodeData = new byte[ 64 ];
        for ( int i = 0; i < 64; i++ )
            {
                encodeData[ i ] = ( byte )charSet.charAt( i );
            }
    }

    /**
     * Encodes a string to base64.
     *
     * @param data string to encode to base64.
     * @return a base64 string.
     */
    public static String encode( String data )
    {
        return encode( data.getBytes() );
    }

    /**
     * Encodes a byte array to base64 string.
     *
     * @param binaryData - binary array to encode
     * @return encoded base64
     */
    public static String encode( byte[] binaryData )
    {
        return encode( binaryData, 0, binaryData.length );
    }

    /**
     * Encodes a part of a byte array to a base64 string.
     *
     * @param binaryData - data to encode.
     * @return base64.
     */
    public static String encode( byte[] binaryData, int offset, int length )
    {
        // Four output chars for each started 3-byte group, plus one newline per 72 input bytes.
        byte[] encoded = new byte[((length + 2 ) / 3) * 4 + length / 72 ];
        int i = offset;
        int line_len = 0;
        int step = 0;
        int value, old = 0;
        int maxLine = 72;
        int j = 0;

        for ( int len = length + offset; i < len; i++ )
            {
                value = binaryData[ i ];

                // step cycles 1..3 over each 3-byte group; old holds the previous byte for the
                // bits that span two output chars.
                switch ( ++step )
                    {
                    case 1:
                        encoded[ j++ ] = encodeData[ ( value >> 2 ) & 0x3f ];
                        break;

                    case 2:
                        encoded[ j++ ] = encodeData[ ( value >> 4 & 0xF ) | ( ( old << 4 ) & 0x30 ) ];
                        break;

                    case 3:
                        encoded[ j++ ] = encodeData[ ( value >> 6 & 0x3 ) | ( ( old << 2 ) & 0x3C ) ];
                        encoded[ j++ ] = encodeData[ value & 0x3f ];
                        step = 0;
                        break;
                    }
                old = value;
                line_len++;
                // Lines break after every 72 input bytes, which is 96 output chars.
                if ( line_len >= maxLine )
                    {
                        encoded[ j++ ] = (byte)'\n';
                        line_len = 0;
                    }
            }

        // Pads a trailing group of one byte with two '=' and one of two bytes with one '='.
        switch ( step )
            {
            case 1:
                encoded[ j++ ] = encodeData[ ( old << 4 ) & 0x30 ];
                encoded[ j++ ] = ( byte )'=';
                encoded[ j++ ] = ( byte )'=';
                break;

            case 2:
                encoded[ j++ ] = encodeData[ ( old << 2 ) & 0x3C ];
                encoded[ j++ ] = ( byte )'=';
                break;
            }

        return new String( encoded );
    }

    /**
     * Decodes a base64 string.
     *
     * @param data base64 string to decode
     * @return decoded binary data.
     */
    public static byte[] decode( String data )
    {
        // The newlines that encode puts after every 72 bytes are not part of the data.
        data = data.replace( "\n", "" );
        int outputBytesLength = ( data.length() + 3 ) / 4 * 3;
        if ( data.endsWith("=") )
            outputBytesLength--;
        if ( data.endsWith("==") )
            outputBytesLength--;
        byte[] outputBytes = new byte[ outputBytesLength ];
        int outpos = 0;
        try
            {
                for ( int i = 0; i < data.length(); i++ )
                    {
                        char readChar = data.charAt( i );
                        int pos = charSet.indexOf( readChar );
                        // The index i, not a count of valid chars, selects the group phase, so any
                        // skipped char would shift the phase; the first non-alphabet char ('=')
                        // ends decoding.
                        if ( pos != -1)
                            {
                                switch ( i % 4 )
                                    {
                                    case 0:
                                        outputBytes[ outpos ] = ( byte )( ( pos << 2 ) );
                                        break;

                                    case 1:
                                        outputBytes[ outpos++ ] |= ( byte )( ( ( pos >> 4 ) & 0x3 ) );
                                        outputBytes[ outpos ] = ( byte )( ( pos << 4 ) );
                                        break;

                                    case 2:
                                        outputBytes[ outpos++ ] |= ( byte )( ( ( pos >> 2 ) & 0xF ) );
                                        outputBytes[ outpos ] = ( byte )( ( pos << 6 ) );
                                        break;

                                    case 3:
                                        outputBytes[ outpos++ ] |= ( byte )( ( pos & 0x3F ) );
                                    }
                            }
                        else
                            {
                                return( outputBytes );
                            }
                    }
            }
        catch ( ArrayIndexOutOfBoundsException e )
            {

            }

        return ( outputBytes );
    }

}
