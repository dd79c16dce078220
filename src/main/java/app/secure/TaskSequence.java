package app.secure;

import java.util.List;

/**
 * Executes the sub-tasks in order, stopping at the first one whose outcome is not successful, and returns the outcome of
 * the last executed sub-task.
 */
public class TaskSequence implements Task
{
    private final List<Task> tasks;

    public TaskSequence(List<Task> subtasks)
    {
        // An empty list is rejected here because execute would otherwise return null.
        if (subtasks.isEmpty())
            throw new IllegalStateException("Combined task bust have at least one sub-task");
        // Keeps the caller's list as-is, so later changes to it change what execute runs.
        this.tasks = subtasks;
    }

    @Override
    public Outcome execute()
    {
        // Never null on return: the constructor guarantees at least one task runs.
        Outcome latest = null;
        for (Task task : tasks)
        {
            latest = task.execute();
            // Bail out on first task to not succeed
            if (!latest.isSuccessful())
                break;
        }
        return latest;
    }
}
