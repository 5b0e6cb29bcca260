package util;

public class IpAddress implements Comparable<IpAddress>
{
   private int[] parts = new int[4];
   private String ip;

   public IpAddress(String address) {
       ip = address;
       String[] s = address.split("\\.");
       if (s.length != 4) {
    	   System.out.println("Invalid address in IpAddress, " + address);
    	   // The parts stay at zero here, so this address compares equal to 0.0.0.0.
    	   return;
       }
       for (int i = 0; i < 4; i++)
           parts[i] = Integer.parseInt(s[i]);
   }

   public String toString() {
	   return ip;
   }


   public int compareTo(IpAddress ip) {
      for (int i = 0; i < 4; i++) {
         if (i == 3 && parts[3] == ip.parts[3]) return 0;
         if (parts[i] > ip.parts[i]) return 1;
         if (parts[i] < ip.parts[i]) return -1;
      }
      return 0;
   }
}
