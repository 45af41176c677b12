package unnamed;

/**
 * Orders items by offset[0], then by offset[1].
 */
public final class PointComparator
    implements
        Comparer
{
    public final int compare(Object obji, Object objj)
    {
        KeyItem i = (KeyItem)obji;
        KeyItem j = (KeyItem)objj;
        
        // A null second item compares as equal.
        if(objj == null)
        {
            return 0;
        }
        
        if(i.offset[0] < j.offset[0])
        {
            return -1;
        }
        else
        if(i.offset[0] > j.offset[0])
        {
            return 1;
        }
        else
        {
            if(i.offset[1] < j.offset[1])
            {
                return -1;
            }
            else
            if(i.offset[1] > j.offset[1])
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }
}
