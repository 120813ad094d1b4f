/*
 * Left-pads a string to width num with ch; inner spaces also become ch.
 */
package it.brasabex.pagaamicolibrary.protocol;

class Utils
{

    public static String addCharFirst(String stringToTransform, int num, char ch)
    {
        String formatString = "%" + num + "s";
        return String.format(formatString, stringToTransform).replace(' ', ch);
    }
}
