/*
 * Prints the String hash codes of two fixed strings to standard output, one per line.
 */
package self.tutorial.english.app;

public class Test {
    public static void main(String ...args){
        try {
            System.out.println("demo_user".hashCode());
            System.out.println("demo_person".hashCode());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
