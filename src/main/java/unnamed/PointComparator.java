/*
 * Compares two KeyItem objects by their cell coordinates wherever a Comparer is accepted; a null
 * second argument compares as equal.
 */
package unnamed;

/**
 * Orders items by cell[0], then by cell[1].
 */
public final class PointComparator
    implements
        Comparer
{
    public final int compare(Object obji, Object objj)
    {
        KeyItem i = (KeyItem)obji;
        KeyItem j = (KeyItem)objj;
        
        if(objj == null)
        {
            return 0;
        }
        
        if(i.cell[0] < j.cell[0])
        {
            return -1;
        }
        else
        if(i.cell[0] > j.cell[0])
        {
            return 1;
        }
        else
        {
            // Reached only on a tie in the first coordinate: cells (2,5) against (2,7) give -1.
            if(i.cell[1] < j.cell[1])
            {
                return -1;
            }
            else
            if(i.cell[1] > j.cell[1])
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
