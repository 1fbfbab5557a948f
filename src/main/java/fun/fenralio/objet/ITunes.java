/*
 * Holds result entries that each carry only a feed URL.
 */
package fun.fenralio.objet;

public class ITunes {
    public Result[] results = new Result[0];


    public class Result {
        public String feedUrl = "";
    }
}
