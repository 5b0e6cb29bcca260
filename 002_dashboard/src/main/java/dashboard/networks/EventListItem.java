package dashboard.networks;

  class EventListItem implements Comparable {
  String value;
  int eventId;
  int descId;
  public EventListItem(int id, int descid, String text){
    eventId=id;
    descId=descid;
    value = text;
  }
  public String getValue(){
    return value;
  }
  /**
   * Sorts by eventId descending: higher ids come first and equal ids compare as 0.
   */
  public int compareTo(Object o){
    EventListItem eli = (EventListItem)o;
    int in_id = eli.eventId;
    if(in_id < eventId)
     return -1;
    if(in_id > eventId)
     return 1;
    else
     return 0;
  }
}
